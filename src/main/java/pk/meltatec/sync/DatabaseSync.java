/*
 * Keeps one cached greenDAO session over "sync.db" for readers, and applies a JSON change feed to
 * seven reference tables through a separate, uncached session. syncData checks the response
 * (non-empty, code "11", lastUpdatedDate present), then walks each entry of "data": getEntityClass
 * picks the table from "change_in", and the entry either deletes listed ids or upserts
 * Gson-decoded rows, after an optional wipe. When all entries are done it stores lastUpdatedDate
 * as sync-info row 1, clears the cached session's entity cache and closes its own database. It
 * reports states 1 and 2 to an optional listener, and sets the process_started preference flag on
 * its early returns and at its normal end.
 */
package pk.meltatec.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import de.greenrobot.dao.query.WhereCondition;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pk.meltatec.sync.database.Cities;
import pk.meltatec.sync.database.CitiesDao;
import pk.meltatec.sync.database.Countries;
import pk.meltatec.sync.database.CountriesDao;
import pk.meltatec.sync.database.DaoMaster;
import pk.meltatec.sync.database.DaoSession;
import pk.meltatec.sync.database.DataDictionary;
import pk.meltatec.sync.database.DataDictionaryCustom;
import pk.meltatec.sync.database.DataDictionaryCustomDao;
import pk.meltatec.sync.database.DataDictionaryDao;
import pk.meltatec.sync.database.DatabaseSyncInfo;
import pk.meltatec.sync.database.DatabaseSyncInfoDao;
import pk.meltatec.sync.database.MobileCodes;
import pk.meltatec.sync.database.MobileCodesDao;
import pk.meltatec.sync.database.Provinces;
import pk.meltatec.sync.database.ProvincesDao;
import pk.meltatec.sync.database.Salaries;
import pk.meltatec.sync.database.SalariesDao;
import pk.meltatec.sync.database.SyncTable;

/**
 * Use this class to get {@link DaoSession} of database and to sync data
 */
public class DatabaseSync {

	/**
	 * Created lazily on the first cached request and kept for the life of the process; syncData
	 * writes through its own session and then clears this one's entity cache.
	 */
	private static DaoSession daoSession;
	/**
	 * Taken from the cached session on first use and reused afterwards, so it lives exactly as
	 * long as daoSession.
	 */
	private static DatabaseSyncInfoDao syncInfoDao;
	/**
	 * Static and weak, so a running sync neither keeps the listener alive nor remembers it beyond
	 * the next syncData call.
	 */
	private static WeakReference<ProgressListener> listenerRef;

	/**
	 * To get {@link DaoSession} to interact with received database.
	 * 
	 * @param context
	 *            An object of {@link Context} context
	 */
	public static DaoSession getSession(Context context) {
		// DataDictionaryLoader and the sync-info helpers read through this shared session.
		return openSession(context, true);
	}

	/**
	 * With cache true, the shared session is created on first call and returned from then on. With
	 * false, each call opens a new helper and database, and the caller owns it and must close its
	 * database, as syncData does in its finally block. The application context is used so the
	 * static session does not hold on to an Activity.
	 */
	protected static DaoSession openSession(Context context, boolean cache) {
		DaoSession session;
		if (cache) {
			if (daoSession == null) {
				// greenDAO's DevOpenHelper drops and recreates the tables when the schema version
				// changes.
				daoSession = new DaoMaster(new DaoMaster.DevOpenHelper(context.getApplicationContext(), "sync.db", null).getWritableDatabase()).newSession();
			}
			session = daoSession;
		} else {
			session = new DaoMaster(new DaoMaster.DevOpenHelper(context.getApplicationContext(), "sync.db", null).getWritableDatabase()).newSession();
		}
		return session;
	}

	/**
	 * To get {@link DatabaseSyncInfoDao}
	 * 
	 * @param context
	 *            An object of {@link Context} context
	 */
	private static DatabaseSyncInfoDao getSyncInfoDao(Context context) {
		if (syncInfoDao == null) {
			syncInfoDao = getSession(context).getDatabaseSyncInfoDao();
		}
		return syncInfoDao;
	}

	/**
	 * Sets the <code>process_started</code> flag in the sync preferences
	 * 
	 * @param context
	 *            An object of {@link Context} context
	 */
	public static void setProcessStarted(Context context) {
		// commit writes synchronously, so the flag is on disk before the caller continues.
		getPreferences(context).edit().putInt("process_started", 1).commit();
	}

	/**
	 * @param context
	 *            An object of {@link Context} context
	 * @return SharedPreference for "SYNC_DATABASE"
	 */
	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("SYNC_DATABASE", Context.MODE_PRIVATE);
	}

	/**
	 * Sync state is a single row with key 1; when there is no row or no time yet, "" is returned.
	 */
	public static String getLastSyncTime(Context context) {
		DatabaseSyncInfo databaseSyncInfo = getSyncInfoDao(context).load((long) 1);
		if (databaseSyncInfo != null && databaseSyncInfo.getLast_sync_time() != null) {
			return databaseSyncInfo.getLast_sync_time();
		} else {
			return "";
		}
	}

	private static void saveLastSyncTime(Context context, String lastUpdatedDate) {
		// A null date is ignored; insertOrReplace on key 1 keeps the table at a single row.
		if (lastUpdatedDate != null) {
			DatabaseSyncInfoDao dao = getSyncInfoDao(context);
			dao.insertOrReplace(new DatabaseSyncInfo((long) 1, lastUpdatedDate));
		}
	}

	/**
	 * Applies data on locally available database through parsing provided
	 * string
	 * 
	 * @param context
	 *            An object of {@link Context} context
	 * @param jsonString
	 *            A json string from the sync service
	 */
	protected static void syncData(final Context context, String jsonString, ProgressListener listener) {
		// The listener is told 1 (started) on the calling thread, which is the background thread
		// under SyncTask. A null listener also clears a reference left over from an earlier call.
		if (listener != null) {
			listenerRef = new WeakReference<>(listener);
			listenerRef.get().onProgress(1);
		}else {
			listenerRef = null;
		}
		long time = System.currentTimeMillis();
		// Bulk writes go through this private session rather than the shared one; its database is
		// closed in the finally block.
		DaoSession session = openSession(context, false); // fresh, uncached session
		CitiesDao citiesDao = session.getCitiesDao();
		CountriesDao countriesDao = session.getCountriesDao();
		DataDictionaryDao dataDictionaryDao = session.getDataDictionaryDao();
		DataDictionaryCustomDao dataDictionaryCustomDao = session.getDataDictionaryCustomDao();
		MobileCodesDao mobileCodesDao = session.getMobileCodesDao();
		ProvincesDao provincesDao = session.getProvincesDao();
		SalariesDao salariesDao = session.getSalariesDao();

		try {
			if (jsonString == null || jsonString.equals("")) {
				DatabaseSync.setProcessStarted(context);
				Log.w("ContentValues", String.format("Database sync failed, valid response not found"));
				return;
			}
			JSONObject response = new JSONObject(jsonString);
			String code = "";
			if (response.has("code")) {
				code = response.getString("code");
			}
			// Only code "11" is accepted; a response without "code" keeps "" and fails here.
			if (!code.equals("11")) {
				DatabaseSync.setProcessStarted(context);
				Log.w("ContentValues", String.format("Database sync failed, Code (%s)", new Object[] { code }));
				return;
			}
			// Checked before any table is touched, so the date read after all entries are applied
			// is known to exist.
			if (!response.has("lastUpdatedDate")) {
				DatabaseSync.setProcessStarted(context);
				Log.w("ContentValues", String.format("Database sync failed, lastUpdate ", new Object[] { code }));
				return;
			}

			Gson gson = new GsonBuilder().create();
			JSONArray data = response.getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				JSONObject object = data.getJSONObject(i);
				Class<?> tableClass = getEntityClass(object);
				if (tableClass == null) {
					continue;
				}
				// Any change_type other than "delete" is handled as an upsert.
				String method = object.get("change_type").toString();
				boolean is_all = false;
				String type = "", web_id = "";
				// is_all counts as true for "Y" in either case; type and web_id default to "" when
				// absent and then match only empty columns in the string conditions below.
				if (object.has("is_all")) {
					is_all = object.getString("is_all").equalsIgnoreCase("Y");
				}
				if (object.has("type")) {
					type = object.getString("type");
				}
				if (object.has("web_id")) {
					web_id = object.getString("web_id");
				}
				JSONArray arr = object.getJSONArray("change_data_array");

				if (method.equals("delete")) {
					for (int j = 0; j < arr.length(); j++) {
						try {
							String _id = arr.getString(j);
							if (tableClass == Cities.class) {
								// Plain tables delete by primary key parsed from the id string.
								citiesDao.deleteByKey(Long.parseLong(_id));
							} else if (tableClass == Countries.class) {
								countriesDao.deleteByKey(Long.parseLong(_id));
							} else if (tableClass == DataDictionary.class) {
								// Dictionary rows are matched by both _id and type. Single quotes
								// are doubled before being placed in the SQL literal, so the value
								// O'Neil becomes 'O''Neil'.
								dataDictionaryDao.queryBuilder().where(new WhereCondition.StringCondition(
										DataDictionaryDao.Properties._id.columnName + " = '" + _id.replace("'", "''") + "' AND " + DataDictionaryDao.Properties.Type.columnName
												+ " = '" + type.replace("'", "''") + "'"), new WhereCondition[0]).buildDelete().executeDeleteWithoutDetachingEntities();
							} else if (tableClass == DataDictionaryCustom.class) {
								// Custom dictionary rows must match _id, type and web_id together.
								dataDictionaryCustomDao.queryBuilder()
										.where(new WhereCondition.StringCondition(DataDictionaryCustomDao.Properties._id.columnName + " = '" + _id.replace("'", "''") + "' AND " + DataDictionaryCustomDao.Properties.Type.columnName + " = '"
														+ type.replace("'", "''") + "' AND " + DataDictionaryCustomDao.Properties.Web_id.columnName + " = '" + web_id.replace("'", "''") + "' "), new WhereCondition[0])
										.buildDelete().executeDeleteWithoutDetachingEntities();
							} else if (tableClass == MobileCodes.class) {
								mobileCodesDao.deleteByKey(Long.parseLong(_id));
							} else if (tableClass == Provinces.class) {
								provincesDao.deleteByKey(Long.parseLong(_id));
							} else if (tableClass == Salaries.class) {
								// Salaries rows are matched by _id and web_id.
								salariesDao.queryBuilder()
										.where(new WhereCondition.StringCondition(SalariesDao.Properties._id.columnName + " = '" + _id.replace("'", "''") + "' AND " + 
										SalariesDao.Properties.Web_id.columnName + " = '" + web_id.replace("'", "''") + "' "), new WhereCondition[0])
										.buildDelete().executeDeleteWithoutDetachingEntities();
							}
						} catch (JSONException e) {

						}
					}
					// Query deletes bypass the DAO entity cache, so clearing the session stops later loads
					// returning removed rows.
					if(tableClass == DataDictionary.class){
						session.clear();
					}else if(tableClass == DataDictionaryCustom.class){
						session.clear();
					}else if(tableClass == Salaries.class){
						session.clear();
					}
				} else {
					// The wipe comes before the inserts and is scoped per table: whole tables for
					// most, only rows of the given type for DataDictionary, and only rows matching
					// both type and web_id for DataDictionaryCustom. For example, a dataDictionary
					// entry with type "Gender" and is_all "Y" removes only the Gender rows.
					if (is_all) {
						if (tableClass == Cities.class) {
							citiesDao.deleteAll();
						} else if (tableClass == Countries.class) {
							countriesDao.deleteAll();
						} else if (tableClass == DataDictionary.class) {
							dataDictionaryDao.queryBuilder().where(DataDictionaryDao.Properties.Type.eq(type), new WhereCondition[0]).buildDelete().executeDeleteWithoutDetachingEntities();
							session.clear();
						} else if (tableClass == DataDictionaryCustom.class) {
							dataDictionaryCustomDao
									.queryBuilder()
									.where(new WhereCondition.StringCondition(DataDictionaryCustomDao.Properties.Type.columnName + " = '" + type.replace("'", "''") + "' AND " + DataDictionaryCustomDao.Properties.Web_id.columnName
											+ " = '" + web_id.replace("'", "''") + "' "), new WhereCondition[0]).buildDelete().executeDeleteWithoutDetachingEntities();
							session.clear();
						} else if (tableClass == MobileCodes.class) {
							mobileCodesDao.deleteAll();
						} else if (tableClass == Provinces.class) {
							provincesDao.deleteAll();
						} else if(tableClass == Salaries.class){
							salariesDao.deleteAll();
						}
					}
					// Each element is decoded by Gson into the entity class by matching field
					// names, then written with insertOrReplace, so an existing primary key is
					// overwritten.
					for (int j = 0; j < arr.length(); j++) {
						try {
							JSONObject object2 = arr.getJSONObject(j);
							SyncTable entity = (SyncTable) gson.fromJson(object2.toString(), tableClass);
							if (tableClass == Cities.class) {
								citiesDao.insertOrReplace((Cities) entity);
							} else if (tableClass == Countries.class) {
								countriesDao.insertOrReplace((Countries) entity);
							} else if (tableClass == DataDictionary.class) {
								dataDictionaryDao.insertOrReplace((DataDictionary) entity);
							} else if (tableClass == DataDictionaryCustom.class) {
								dataDictionaryCustomDao.insertOrReplace((DataDictionaryCustom) entity);
							} else if (tableClass == MobileCodes.class) {
								mobileCodesDao.insertOrReplace((MobileCodes) entity);
							} else if (tableClass == Provinces.class) {
								provincesDao.insertOrReplace((Provinces) entity);
							} else if (tableClass == Salaries.class) {
								salariesDao.insertOrReplace((Salaries) entity);
							}
						} catch (JSONException e) {

						}
					}
				}
			}

			// Saved only after every entry has been applied. If a JSONException aborts the loop,
			// the stored time stays at its old value, while rows already written remain, since no
			// transaction wraps them.
			saveLastSyncTime(context, response.getString("lastUpdatedDate"));
			// The cached session's entity cache still holds rows as they were before this sync.
			getSession(context).clear();
		} catch (JSONException e) {
			// Includes a missing "change_in", "change_type" or "change_data_array" on any entry,
			// which stops all remaining entries.
			e.printStackTrace();
		} finally {
			// Runs on every exit of the try, including the early returns, so the private database
			// is always closed.
			session.getDatabase().close();
		}
		// If the listener has been garbage collected, no end notice is sent and the reference is
		// dropped.
		if (listenerRef != null && listenerRef.get() != null) {
			listenerRef.get().onProgress(2);
		}else {
			listenerRef = null;
		}
		long timeTaken = System.currentTimeMillis() - time;
		Log.d("ContentValues", "insertion end: " + timeTaken);
		setProcessStarted(context);
	}

	/**
	 * Maps the "change_in" names to entity classes and returns null for any other name, which
	 * makes syncData skip that entry; a missing key throws.
	 */
	private static Class<?> getEntityClass(JSONObject object) throws JSONException {
		if (object.get("change_in").equals("cities")) {
			return Cities.class;
		} else if (object.get("change_in").equals("countries")) {
			return Countries.class;
		} else if (object.get("change_in").equals("dataDictionary")) {
			return DataDictionary.class;
		} else if (object.get("change_in").equals("dataDictionaryCustom")) {
			return DataDictionaryCustom.class;
		} else if (object.get("change_in").equals("mobileCodes")) {
			return MobileCodes.class;
		} else if (object.get("change_in").equals("provinces")) {
			return Provinces.class;
		}else if(object.get("change_in").equals("salaries")){
			return Salaries.class;
		}
		return null;
	}
}
