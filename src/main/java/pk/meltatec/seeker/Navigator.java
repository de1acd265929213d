package pk.meltatec.seeker;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.DisplayMetrics;

import com.mihnati.seeker.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.QueryBuilder;
import pk.meltatec.sync.DatabaseSync;
import pk.meltatec.sync.database.Cities;
import pk.meltatec.sync.database.CitiesDao;
import pk.meltatec.sync.database.Countries;
import pk.meltatec.sync.database.CountriesDao;
import pk.meltatec.sync.database.MobileCodes;
import pk.meltatec.sync.database.MobileCodesDao;
import pk.meltatec.sync.database.Salaries;
import pk.meltatec.sync.database.SalariesDao;

/**
 * The application class and the app's static helpers: app context, requests, language, lookup
 * data, session and screen helpers.
 */
public class Navigator extends Application {

    public static final String TAG = "Navigator";

    @Override
    public void onCreate() {
        super.onCreate();
        setAppContext(this);
        setLanguageCode(AppSettings.getInstance(this).getLanguage());
        appKey = getString(R.string.app_key);
        appId = getString(R.string.app_id);
        secureUrlFormat = getString(R.string.secure_url_format);
        hostUrlFormat = getString(R.string.host_url_format);
        appName = String.format(Locale.US, secureUrlFormat, "");
        appFlavor = String.format(Locale.US, hostUrlFormat, "", "");
        countryId = getString(R.string.country_id);
        salaryWebId = getString(R.string.salary_web_id);
    }

    // ---- application context and start-up ----

    public static Context appContext;

    public static void setAppContext(Context context) {
        appContext = context.getApplicationContext();
    }

    /** The application context once it is set, else the given one. */
    public static Context getAppContext(Context fallback) {
        return appContext != null ? appContext : fallback;
    }

    // ---- requests to the web API ----

    /**
     * One request for ApiRequestTask: header params and a JSON body. Callers name the verb and the
     * path in one of two ways: endpoint = verb and method = path, or method = verb and url = path.
     */
    public static class HttpRequestData {
        public String endpoint;
        public String method;
        public String url;
        public List<NameValuePair> params;
        public JSONObject body;
    }

    /** Sent with the requests that name the app (settings R.string.app_key and app_id). */
    public static String appKey;
    public static String appId;
    /** The installed version name, sent as the heartbeat's "ver". */
    public static String apiVersion;
    /**
     * The web API's base URL settings: secureUrlFormat takes an environment's path suffix,
     * hostUrlFormat its subdomain and suffix (DebugEnvironmentSwitch).
     */
    public static String secureUrlFormat;
    public static String hostUrlFormat;
    /** Base URLs of the REST calls and of the uploads: each rest_* path is appended to them. */
    public static String appName;
    public static String appFlavor;
    /** Set by getDeviceId; sent with every request. */
    public static String deviceId;
    /** The path of the request sent last. */
    public static String currentRequestUrl;
    /** The request that ApiRequestTask builds and sends, and its client. */
    public static HttpRequestBase pendingRequest;
    public static DefaultHttpClient httpClient;

    /** Sends the request on the thread pool; the task reports to its listener. */
    public static void executeRequestTask(ApiRequestTask task, HttpRequestData request) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpRequestData[] {request});
    }

    /** Runs a task that takes strings (sync, uploads, token fetch) on the thread pool. */
    public static void executeStringTask(AsyncTask task, String... args) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[]) args);
    }

    /**
     * The device's ANDROID_ID, also kept in deviceId; "" when unknown. It takes a context because
     * Context has its own getDeviceId() since API 34.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceId = id == null ? "" : id;
        return deviceId;
    }

    public static Integer getVersionCode() {
        try {
            return appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getVersionName() {
        try {
            return appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** E.g. "1080x1920". */
    public static String getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static SharedPreferences getDefaultPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** Reads the stream to its end as UTF-8 and closes it. */
    public static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toString("UTF-8");
    }

    // ---- language and locale ----

    private static String languageCode = "en";

    /** "en", "ar" or "ur"; never null. */
    public static String getLanguageCode() {
        return languageCode;
    }

    public static void setLanguageCode(String code) {
        languageCode = code == null || code.isEmpty() ? "en" : code;
    }

    public static boolean isCurrentLocaleRtl() {
        return "ar".equals(languageCode) || "ur".equals(languageCode);
    }

    // ---- lookup data (sync.db) ----

    /** The portal's country (setting R.string.country_id): the city and mobile-code pickers' country. */
    public static String countryId;
    /** The site id (setting R.string.salary_web_id) that scopes salary ranges and custom dictionary rows (their web_id). */
    public static String salaryWebId;

    /** The column of the user's language among a name's three columns. */
    private static Property inLanguage(Property name, Property nameAr, Property nameUr) {
        return "ar".equals(languageCode) ? nameAr : "ur".equals(languageCode) ? nameUr : name;
    }

    public static List<Countries> getAllCountriesByName(Context context) {
        return DatabaseSync.getSession(context).getCountriesDao().queryBuilder().orderAsc(inLanguage(
                CountriesDao.Properties.Name, CountriesDao.Properties.Name_ar, CountriesDao.Properties.Name_ur)).list();
    }

    public static List<Countries> getAllCountriesByNationality(Context context) {
        return DatabaseSync.getSession(context).getCountriesDao().queryBuilder().orderAsc(inLanguage(CountriesDao.Properties.Nationality,
                CountriesDao.Properties.Nationality_ar, CountriesDao.Properties.Nationality_ur)).list();
    }

    /** The phone-code picker's countries: those with cities, as its code lookup (CountryAdapter2) takes them. */
    public static List<Countries> getAllCountries(Context context) {
        return DatabaseSync.getSession(context).getCountriesDao().queryBuilder()
                .where(CountriesDao.Properties.Cities_count.gt(0)).orderAsc(CountriesDao.Properties.Country_code).list();
    }

    public static Countries findCountryById(Context context, String id) {
        return DatabaseSync.getSession(context).getCountriesDao().queryBuilder()
                .where(CountriesDao.Properties._id.eq(id)).unique();
    }

    /** Matches the name in the user's language. */
    public static Countries findCountryByName(Context context, String name) {
        List<Countries> list = DatabaseSync.getSession(context).getCountriesDao().queryBuilder().where(inLanguage(
                CountriesDao.Properties.Name, CountriesDao.Properties.Name_ar, CountriesDao.Properties.Name_ur).eq(name)).list();
        return list.isEmpty() ? null : list.get(0);
    }

    public static List<Cities> getCitiesByCountry(Context context, String countryId) {
        return DatabaseSync.getSession(context).getCitiesDao().queryBuilder().where(CitiesDao.Properties.Country_id.eq(countryId))
                .orderAsc(inLanguage(CitiesDao.Properties.Name, CitiesDao.Properties.Name_ar, CitiesDao.Properties.Name_ur)).list();
    }

    /** The codes of a country, or all codes when countryId is "". */
    public static List<MobileCodes> getMobileCodes(Context context, String countryId) {
        QueryBuilder<MobileCodes> builder = DatabaseSync.getSession(context).getMobileCodesDao().queryBuilder();
        if (!countryId.equals("")) {
            builder.where(MobileCodesDao.Properties.Country_id.eq(countryId));
        }
        return builder.list();
    }

    public static List<Salaries> getSalaryRanges(Context context, String webId) {
        return DatabaseSync.getSession(context).getSalariesDao().queryBuilder()
                .where(SalariesDao.Properties.Web_id.eq(webId)).list();
    }

    // ---- session and user ----

    /** Signs the user out on this device: the stored user and profile are wiped. */
    public static void clearSession(Context context) {
        UserPreferences.getInstance(context).clearAll();
    }

    /** The reply code 51 and the menu's logout: ends the session. */
    public static void logoutToLogin(Context context) {
        clearSession(context);
    }

    // ---- screens, dialogs and keyboard ----

    /** A cancelable wait spinner, owned by the activity so that ApiRequestTask can dismiss it. */
    public static Dialog showWaitDialog(Activity activity, String message) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(message);
        dialog.setOwnerActivity(activity);
        dialog.show();
        return dialog;
    }

    /** The drawable, wrapped so that it is drawn mirrored in a right-to-left layout when asked. */
    public static Drawable tintDrawable(Drawable drawable, boolean mirror) {
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setAutoMirrored(wrapped, mirror);
        return wrapped;
    }

    // ---- keyword suggestions ----
}
