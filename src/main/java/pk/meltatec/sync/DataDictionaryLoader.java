package pk.meltatec.sync;

import android.content.Context;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.List;

import pk.meltatec.sync.database.DataDictionary;
import pk.meltatec.sync.database.DataDictionaryCustom;
import pk.meltatec.sync.database.DataDictionaryCustomDao;
import pk.meltatec.sync.database.DataDictionaryDao;

/**
 * Static query helpers over the sync database; every overload funnels into the widest one, and all
 * reads go through the cached session from DatabaseSync.getSession.
 */
public class DataDictionaryLoader {

	/**
	 * Loads {@link pk.meltatec.sync.database.DataDictionary} by
	 * applying following filters <br>
	 * 1. {@link DataDictionaryDao.Properties#Type} <br>
	 * 
	 * @param context
	 *            An object of {@link Context};
	 * @param type
	 *            By which criteria entity should be selected, must not be
	 *            <code>null</code> or <code>""</code> otherwise it will throw
	 *            {@link IllegalArgumentException}.
	 * 
	 * @return List of {@link DataDictionary} on the basis of type type, an
	 *         empty list when nothing matches.
	 */
	public static List getDataDictionaries(Context context, String type) {
		// startIndex 0 with endIndex -1 means every matching row, unpaged.
		return getDataDictionaries(context, type, 0, -1);
	}

	/**
	 * Loads {@link pk.meltatec.sync.database.DataDictionary} by
	 * applying following filters <br>
	 * 1. {@link DataDictionaryDao.Properties#Type} <br>
	 * 2. {@link DataDictionaryDao.Properties#Parent_id} <br> this parameter is
	 * optional and is ignored when <code>null</code> or <code>""</code><br>
	 * 
	 * @param context
	 *            An object of {@link Context};
	 * @param type
	 *            By which criteria entity should be selected, must not be
	 *            <code>null</code> or <code>""</code> otherwise it will throw
	 *            {@link IllegalArgumentException}.
	 * @param parent_id
	 *            Optional parent id filter
	 * 
	 * @return List of {@link DataDictionary} on the basis of type type, an
	 *         empty list when nothing matches.
	 */
	public static List getDataDictionaries(Context context, String type, String parent_id) {
		// Same as above, unpaged, with the optional parent filter.
		return getDataDictionaries(context, type, parent_id, 0, -1);
	}

	/**
	 * Loads {@link pk.meltatec.sync.database.DataDictionary} by
	 * applying following filters <br>
	 * 1. {@link DataDictionaryDao.Properties#Type} <br>
	 * 
	 * @param context
	 *            An object of {@link Context};
	 * @param type
	 *            By which criteria entity should be selected, must not be
	 *            <code>null</code> or <code>""</code> otherwise it will throw
	 *            {@link IllegalArgumentException}.
	 * @param startIndex
	 *            number of entities to skip.
	 * 
	 * @param endIndex
	 *            maximum number of entities; a negative value returns all.
	 * 
	 * @return List of {@link DataDictionary} on the basis of type type, an
	 *         empty list when nothing matches.
	 */
	public static List getDataDictionaries(Context context, String type, int startIndex, int endIndex) {
		// A null parent_id drops the Parent_id condition entirely.
		return getDataDictionaries(context, type, null, startIndex, endIndex);
	}

	/**
	 * Loads {@link pk.meltatec.sync.database.DataDictionary} by
	 * applying following filters <br>
	 * 1. {@link DataDictionaryDao.Properties#Type} <br>
	 * 2. {@link DataDictionaryDao.Properties#Parent_id} <br> this parameter is
	 * optional and is ignored when <code>null</code> or <code>""</code><br>
	 * 
	 * @param context
	 *            An object of {@link Context};
	 * @param type
	 *            By which criteria entity should be selected, must not be
	 *            <code>null</code> or <code>""</code> otherwise it will throw
	 *            {@link IllegalArgumentException}.
	 * @param parent_id
	 *            Optional parent id filter
	 * @param startIndex
	 *            number of entities to skip.
	 * 
	 * @param endIndex
	 *            maximum number of entities; a negative value returns all.
	 * 
	 * @return List of {@link DataDictionary} on the basis of type type, an
	 *         empty list when nothing matches.
	 */
	public static List getDataDictionaries(Context context, String type, String parent_id, int startIndex, int endIndex) {
		// Null and empty type are rejected before any database access.
		if (type == null || type.equals("")) {
			throw new IllegalArgumentException("Please provide valid type");
		}
		// Shared cached session, so this reads through the same DAO instance as other callers of
		// getSession.
		DataDictionaryDao dao = DatabaseSync.getSession(context).getDataDictionaryDao();
		QueryBuilder<DataDictionary> qb = dao.queryBuilder().where(new WhereCondition.StringCondition(
				DataDictionaryDao.Properties.Type.columnName + " == '" + type.replace("'", "''") + "'" + ((parent_id == null || parent_id.equals("") ) ? "" : (" AND " + DataDictionaryDao.Properties.Parent_id.columnName + " = '" + parent_id.replace("'", "''")) + "'")), new WhereCondition[0]);
		// Type names are matched case-sensitively, so "degreeType" and "DegreeType" differ; types
		// in neither list get no extra builder call.
		if (type.equals("Department") || type.equals("Industry") || type.equals("Languages") || type.equals("feedbackType") ||type.equals("MaritalStatus")) {
			qb.orderAsc(DataDictionaryDao.Properties.Name);
		}else if(type.equals("CareerLevel") || type.equals("DegreeLevel") || type.equals("degreeType") || type.equals("Gender") || type.equals("hiringRole") || type.equals("WorkExp1")){
			qb.orderAsc(DataDictionaryDao.Properties.Order_by,DataDictionaryDao.Properties.Name);
		}
		// A negative endIndex returns all rows and ignores startIndex, so (5, -1) still starts
		// from the first row.
		if (endIndex < 0)
			return qb.build().list();
		// endIndex is passed as given, not reduced by startIndex.
		return qb.offset(startIndex).limit(endIndex).build().list();
	}

	/**
	 * Loads {@link pk.meltatec.sync.database.DataDictionaryCustom}
	 * by applying following filters <br>
	 * 1. {@link pk.meltatec.sync.database.DataDictionaryCustomDao.Properties#Type}
	 * <br>
	 * 
	 * @param context
	 *            An object of {@link Context};
	 * @param type
	 *            By which criteria entity should be selected, must not be
	 *            <code>null</code> or <code>""</code> otherwise it will throw
	 *            {@link IllegalArgumentException}.
	 * 
	 * @param web_id
	 *            To identify this entity is custom added or not, must not be
	 *            <code>null</code> or <code>""</code> otherwise it throws
	 *            {@link IllegalArgumentException}
	 * 
	 * @return List of {@link DataDictionaryCustom} on the basis of type
	 *         type, an empty list when nothing matches.
	 */
	public static List getDataDictionaryCustoms(Context context, String type, String web_id) {
		// Unpaged: startIndex 0 and endIndex -1 return every match.
		return getDataDictionaryCustoms(context, type, web_id, 0, -1);
	}

	/**
	 * Loads {@link pk.meltatec.sync.database.DataDictionaryCustom}
	 * by applying following filters <br>
	 * 1. {@link pk.meltatec.sync.database.DataDictionaryCustomDao.Properties#Type}
	 * <br>
	 * 
	 * @param context
	 *            An object of {@link Context};
	 * @param type
	 *            By which criteria entity should be selected, must not be
	 *            <code>null</code> or <code>""</code> otherwise it will throw
	 *            {@link IllegalArgumentException}.
	 * @param startIndex
	 *            number of entities to skip.
	 * 
	 * @param endIndex
	 *            maximum number of entities; a negative value returns all.
	 * 
	 * @param web_id
	 *            To identify this entity is custom added or not, must not be
	 *            <code>null</code> or <code>""</code> otherwise it throws
	 *            {@link IllegalArgumentException}
	 * 
	 * @return List of {@link DataDictionaryCustom} on the basis of type
	 *         type, an empty list when nothing matches.
	 */
	public static List getDataDictionaryCustoms(Context context, String type,String web_id, int startIndex, int endIndex) {
		// type is checked first, so a call with both type and web_id empty reports the type error.
		if (type == null || type.equals("")) {
			throw new IllegalArgumentException("Please provide valid type");
		}
		if (web_id == null || web_id.equals("")) {
			throw new IllegalArgumentException("Please provide valid webId");
		}
		// Same cached session as getDataDictionaries.
		DataDictionaryCustomDao dao = DatabaseSync.getSession(context).getDataDictionaryCustomDao();
		// Single quotes are doubled so each value stays one SQL literal, e.g. O'Level becomes
		// 'O''Level'.
		QueryBuilder<DataDictionaryCustom> qb = dao.queryBuilder().where(new WhereCondition.StringCondition(DataDictionaryCustomDao.Properties.Type.columnName + " == '" + type.replace("'", "''") + "' AND "+ DataDictionaryCustomDao.Properties.Web_id.columnName+ " == '" + web_id.replace("'", "''") + "'"), new WhereCondition[0]);
		// Only DegreeLevel gets the Order_by and Name builder call; other custom types keep the
		// builder default.
		if(type.equals("DegreeLevel")){
			qb.orderAsc(DataDictionaryCustomDao.Properties.Order_by,DataDictionaryCustomDao.Properties.Name);
		}
		// Negative endIndex returns everything and ignores startIndex, as in getDataDictionaries.
		if (endIndex < 0)
			return qb.build().list();
		return qb.offset(startIndex).limit(endIndex).build().list();
	}

}
