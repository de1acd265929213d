package pk.meltatec.seeker;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.mihnati.seeker.R;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.rey.material.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.QueryBuilder;
import pk.meltatec.callbacks.MessageDisplay;
import pk.meltatec.database.AppDatabaseHelper;
import pk.meltatec.models.DrawerItem;
import pk.meltatec.models.FileUploadState;
import pk.meltatec.models.area.Area;
import pk.meltatec.models.facet.Facet;
import pk.meltatec.models.facet.FacetGroup;
import pk.meltatec.models.jobs2.JobItem;
import pk.meltatec.models.jobs3.JobPosting;
import pk.meltatec.models.profile.PromoBanner;
import pk.meltatec.models.school.School;
import pk.meltatec.models.skills.SkillItem;
import pk.meltatec.socket.KeyboardHelper;
import pk.meltatec.socket.KeyboardState;
import pk.meltatec.spinner.CityAdapter;
import pk.meltatec.spinner.SalarySpinnerAdapter;
import pk.meltatec.spinner.SearchableAdapter;
import pk.meltatec.spinner2.CareerLevelSpinner;
import pk.meltatec.spinner2.DepartmentSpinner;
import pk.meltatec.spinner2.DictionarySpinnerAdapter;
import pk.meltatec.spinner2.IndustrySpinner;
import pk.meltatec.spinner2.WorkExperienceSpinner;
import pk.meltatec.sync.DataDictionaryLoader;
import pk.meltatec.sync.DatabaseSync;
import pk.meltatec.sync.database.Cities;
import pk.meltatec.sync.database.CitiesDao;
import pk.meltatec.sync.database.Countries;
import pk.meltatec.sync.database.DataDictionary;
import pk.meltatec.sync.database.DataDictionaryDao;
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
        setAppLocale(this, getLanguageCode());
        appKey = getString(R.string.app_key);
        appId = getString(R.string.app_id);
        secureUrlFormat = getString(R.string.secure_url_format);
        hostUrlFormat = getString(R.string.host_url_format);
        DebugEnvironmentSwitch.applyEnvironment(this);
        countryId = getString(R.string.country_id);
        salaryWebId = getString(R.string.salary_web_id);
        suggestionSocketUrl = getString(R.string.suggestion_socket_url);
        packageName = getPackageName();
        buildInfo = getVersionName() + " " + appName;
        locationPrefs = getSharedPreferences("location", MODE_PRIVATE);
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        loadShortMonthNames();
        loadLongMonthNames();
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

    /** The app's package, for paths under /data/data (DatabaseHelper). */
    public static String packageName;
    /** Set when DatabaseHelper must copy its database from the assets again. */
    public static boolean isRefreshing;
    /** The server environment that DebugEnvironmentSwitch chose: "Live", "Beta", "Betaqa", "Demo" or "Demoqa". */
    public static String buildVariant = "Live";
    /** The version and the server this build talks to, shown on a long press of the version text. */
    public static String buildInfo;
    /** The installed version code, as SplashActivity stores it. */
    public static int listPageSize;
    /** Made afresh at each start (SplashActivity). */
    public static SearchState logoutCallback;

    /** True on the first run of a version: the version code that SplashActivity stored last is another. */
    public static boolean saveVersionIfNew(Context context, Integer versionCode, String versionName, long now) {
        return getDefaultPrefs(context).getInt("appversion_code", 0) != versionCode;
    }

    /** Starts the app afresh from its launcher screen in a new task, e.g. for a screen recreated without its state. */
    public static void restartApp(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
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
    private static final Executor requestExecutor = Executors.newSingleThreadExecutor();

    /**
     * Sends the request; the task reports to its listener. Requests go one at a time, as each
     * builds and sends the shared pendingRequest.
     */
    public static void executeRequestTask(ApiRequestTask task, HttpRequestData request) {
        task.executeOnExecutor(requestExecutor, new HttpRequestData[] {request});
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

    /** The page size ("rows") of the paged lists. */
    public static String rowsPerPage = "10";

    /** Runs a task that takes no arguments on the thread pool. */
    public static void executeTask(AsyncTask<Void, ?, ?> task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** A user's text made safe for a header or a URL (UTF-8 URL encoding). */
    public static String encodeUrlParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** True when the text is a JSON object or array. */
    public static boolean isValidJson(String text) {
        try {
            new JSONObject(text);
        } catch (JSONException notObject) {
            try {
                new JSONArray(text);
            } catch (JSONException notArray) {
                return false;
            }
        }
        return true;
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

    public static boolean isRtlLanguage(String language) {
        return "ar".equals(language) || "ur".equals(language);
    }

    /** Switches the app's resources (and the default locale) to the language. */
    public static void setAppLocale(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = context.getResources().getConfiguration();
        config.setLocale(locale);
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    /** A context whose resources are in the app's language. */
    public static Context getLocalizedContext(Context context) {
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(new Locale(languageCode));
        return context.createConfigurationContext(config);
    }

    /** Month names in the app's language, for the date texts; reloaded when the language changes. */
    private static String[] shortMonthNames;
    private static String[] longMonthNames;

    public static void loadShortMonthNames() {
        shortMonthNames = new DateFormatSymbols(new Locale(languageCode)).getShortMonths();
    }

    public static void loadLongMonthNames() {
        longMonthNames = new DateFormatSymbols(new Locale(languageCode)).getMonths();
    }

    /** Year, month and day (0 when absent) of a "yyyy-M[-d]" date (any digits, any trailing time), or null. */
    private static int[] parseDate(String date) {
        Matcher m = Pattern.compile("^\\s*(\\d{4})-(\\d{1,2})(?:-(\\d{1,2}))?").matcher(date == null ? "" : toWesternDigits(date));
        if (!m.find() || Integer.parseInt(m.group(2)) < 1 || Integer.parseInt(m.group(2)) > 12) {
            return null;
        }
        return new int[] {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), m.group(3) == null ? 0 : Integer.parseInt(m.group(3))};
    }

    /** "yyyy-M[-d]" as local midnight in millis (the first of the month without a day); 0 for "" or other text. */
    public static long parseDateToMillis(String date) {
        int[] ymd = parseDate(date);
        return ymd == null ? 0 : new GregorianCalendar(ymd[0], ymd[1] - 1, Math.max(ymd[2], 1)).getTimeInMillis();
    }

    /** "yyyy-M" as "<short month> <yyyy>", e.g. "Mar 2015" (one space); other text (an already formatted one) unchanged. */
    public static String formatMonthYear(String date) {
        int[] ymd = parseDate(date);
        return ymd == null ? date : shortMonthNames[ymd[1] - 1] + " " + ymd[0];
    }

    /**
     * A "yyyy-M-d" date (kind "date", the only kind callers use) as "d <month> yyyy", with the long
     * month name for DateFormat.LONG and the short one otherwise; other text unchanged.
     */
    public static String formatDateWithStyle(String date, String kind, int style) {
        int[] ymd = parseDate(date);
        if (ymd == null) {
            return date;
        }
        String month = (style == DateFormat.LONG ? longMonthNames : shortMonthNames)[ymd[1] - 1] + " " + ymd[0];
        return ymd[2] == 0 ? month : ymd[2] + " " + month;
    }

    /** Arabic-Indic and Persian digits turned into 0-9, for values sent to the server. */
    public static String toWesternDigits(String text) {
        StringBuilder out = new StringBuilder(text);
        for (int i = 0; i < out.length(); i++) {
            char c = out.charAt(i);
            if (c >= '\u0660' && c <= '\u0669') {
                out.setCharAt(i, (char) ('0' + c - '\u0660'));
            } else if (c >= '\u06F0' && c <= '\u06F9') {
                out.setCharAt(i, (char) ('0' + c - '\u06F0'));
            }
        }
        return out.toString();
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

    /** The city picker's adapter for the country: row 0 "Select City", then all the country's cities. */
    public static SearchableAdapter<Cities> createCityAdapter(Activity activity, String countryId) {
        CityAdapter adapter = new CityAdapter(activity);
        adapter.setCountryId(countryId);
        return expanded(adapter);
    }

    /** The skill suggestions of the last searchSkills, in parallel: ids, names and kinds ("system"; a typed skill is "user"). */
    public static List<String> skillIds = new ArrayList<>();
    public static List<String> skillNames = new ArrayList<>();
    public static List<String> skillDescriptions = new ArrayList<>();

    /**
     * Fills the skill lists with the listed skills (dictionary type "Skills") whose name in the
     * user's language starts with the query, leaving out those the comma-separated list names.
     */
    public static void searchSkills(Activity activity, String query, String excludeCsv) {
        List<String> excluded = Arrays.asList(excludeCsv.toLowerCase(Locale.US).split(","));
        skillIds.clear();
        skillNames.clear();
        skillDescriptions.clear();
        for (DataDictionary skill : DatabaseSync.getSession(activity).getDataDictionaryDao().queryBuilder().where(DataDictionaryDao.Properties.Type.eq("Skills"),
                inLanguage(DataDictionaryDao.Properties.Name, DataDictionaryDao.Properties.Name_ar, DataDictionaryDao.Properties.Name_ur).like(query + "%")).list()) {
            if (!excluded.contains(skill.toString(languageCode).toLowerCase(Locale.US))) {
                skillIds.add(skill.get_id());
                skillNames.add(skill.toString(languageCode));
                skillDescriptions.add("system");
            }
        }
    }

    /** The country's cities whose English or Arabic name starts with the prefix. */
    public static List<Cities> searchCities(Activity activity, String prefix, String countryId) {
        QueryBuilder<Cities> builder = DatabaseSync.getSession(activity).getCitiesDao().queryBuilder();
        return builder.where(CitiesDao.Properties.Country_id.eq(countryId),
                builder.or(CitiesDao.Properties.Name.like(prefix + "%"), CitiesDao.Properties.Name_ar.like(prefix + "%"))).list();
    }

    /** A picker over the whole list: its row 0 is the placeholder (id "-100"). */
    private static SearchableAdapter expanded(SearchableAdapter adapter) {
        adapter.findIndexExpanded("-100");
        return adapter;
    }

    /** The advanced search's pickers, each listing all its rows after the placeholder row 0. */
    public static SearchableAdapter<Salaries> createSalarySpinner(Activity activity) {
        return expanded(new SalarySpinnerAdapter(activity));
    }

    public static SearchableAdapter<DataDictionary> createFunctionalAreaSpinner(Activity activity) {
        return expanded(new DepartmentSpinner(activity));
    }

    public static SearchableAdapter<DataDictionary> createExperienceSpinner(Activity activity) {
        return expanded(new WorkExperienceSpinner(activity));
    }

    public static SearchableAdapter<DataDictionary> createIndustrySpinner(Activity activity) {
        return expanded(new IndustrySpinner(activity));
    }

    public static SearchableAdapter<DataDictionary> createCareerLevelSpinner(Activity activity) {
        return expanded(new CareerLevelSpinner(activity));
    }

    /** The job types (arrays job_type_ids and job_type_names, row 0 the placeholder "-100"). */
    public static SearchableAdapter<Object> createJobTypeSpinner(Activity activity) {
        final String[] ids = activity.getResources().getStringArray(R.array.job_type_ids);
        final String[] names = activity.getResources().getStringArray(R.array.job_type_names);
        return new SearchableAdapter<Object>(activity, R.layout.row_spn, new ArrayList<Object>(Arrays.asList(names))) {
            @Override
            public String getIdAt(int position) {
                return ids[position];
            }

            @Override
            public String getTextAt(int position) {
                return names[position];
            }

            @Override
            public int findIndexExpanded(String name) {
                return findIndexByName(name);
            }

            @Override
            public int findIndexById(String id) {
                return Math.max(Arrays.asList(ids).indexOf(id), 0);
            }

            @Override
            public int findIndexByName(String name) {
                return Math.max(Arrays.asList(names).indexOf(name), 0);
            }
        };
    }

    /** The id of the city with this name in the user's language, or "" when there is none. */
    public static String getCityIdByName(Activity activity, String name) {
        List<Cities> list = DatabaseSync.getSession(activity).getCitiesDao().queryBuilder().where(inLanguage(
                CitiesDao.Properties.Name, CitiesDao.Properties.Name_ar, CitiesDao.Properties.Name_ur).eq(name)).list();
        return list.isEmpty() ? "" : String.valueOf(list.get(0).get_id());
    }

    /** The id of the country whose phone code this is (e.g. "+92"), or "" when none has it. */
    public static String getCountryIdByCode(Activity activity, String code) {
        List<Countries> list = DatabaseSync.getSession(activity).getCountriesDao().queryBuilder()
                .where(CountriesDao.Properties.Country_code.eq(code)).list();
        return list.isEmpty() ? "" : String.valueOf(list.get(0).get_id());
    }

    /** How many mobile network codes the country has (the area-code picker shows only then). */
    public static long countMobileCodes(Activity activity, String countryId) {
        return DatabaseSync.getSession(activity).getMobileCodesDao().queryBuilder()
                .where(MobileCodesDao.Properties.Country_id.eq(countryId)).count();
    }

    /** How many degree types belong to the degree level. */
    public static long countDegreeTypes(Activity activity, String levelId) {
        return DatabaseSync.getSession(activity).getDataDictionaryDao().queryBuilder().where(
                DataDictionaryDao.Properties.Type.eq("degreeType"), DataDictionaryDao.Properties.Parent_id.eq(levelId)).count();
    }

    /** The education result's "out of" choices: row 0 "Select Out of" (id "-100"), then the dictionary rows of the result type. */
    public static List<DataDictionary> getGpaTypes(Activity activity) {
        return resultChoices(activity, "GpaType");
    }

    public static List<DataDictionary> getPercentages(Activity activity) {
        return resultChoices(activity, "Percentage");
    }

    public static List<DataDictionary> getGrades(Activity activity) {
        return resultChoices(activity, "Grade");
    }

    private static List<DataDictionary> resultChoices(Activity activity, String type) {
        List<DataDictionary> rows = new ArrayList<>();
        rows.add(new DataDictionary("-100", activity.getString(R.string.select) + " " + activity.getString(R.string.resultoutof)));
        rows.addAll(DataDictionaryLoader.getDataDictionaries(activity, type));
        return rows;
    }

    /** The name, in the user's language, of a language level (dictionary type "LanguageLevel"); "" when unknown. */
    public static String getLanguageLevelName(Activity activity, String level) {
        List<DataDictionary> list = DatabaseSync.getSession(activity).getDataDictionaryDao().queryBuilder().where(
                DataDictionaryDao.Properties.Type.eq("LanguageLevel"), DataDictionaryDao.Properties._id.eq(level)).list();
        return list.isEmpty() ? "" : list.get(0).toString(languageCode);
    }

    /** The listed skill of that name in the user's language (any case), or null. */
    public static SkillItem findSkillByName(Activity activity, String name) {
        for (DataDictionary skill : (List<DataDictionary>) DataDictionaryLoader.getDataDictionaries(activity, "Skills")) {
            if (skill.toString(languageCode).equalsIgnoreCase(name)) {
                SkillItem item = new SkillItem();
                item.setSkillId(skill.get_id());
                item.setSkillName(skill.toString(languageCode));
                item.setSkillType("system");
                return item;
            }
        }
        return null;
    }

    public static void clearSkillLists() {
        skillIds.clear();
        skillNames.clear();
        skillDescriptions.clear();
    }

    /** The name, in the user's language, of a skill level (dictionary type "SkillsLevels"); "" when unknown. */
    public static String getSkillLevelName(Activity activity, String rate) {
        List<DataDictionary> list = DatabaseSync.getSession(activity).getDataDictionaryDao().queryBuilder().where(
                DataDictionaryDao.Properties.Type.eq("SkillsLevels"), DataDictionaryDao.Properties._id.eq(rate)).list();
        return list.isEmpty() ? "" : list.get(0).toString(languageCode);
    }

    /** The language picker: row 0 "Select Language" (id "-100"), then the dictionary's languages. */
    public static DictionarySpinnerAdapter createLanguagesSpinner(Activity activity) {
        return dictionaryPicker(activity, "Languages", activity.getString(R.string.select) + " " + activity.getString(R.string.select_language));
    }

    /** The language level picker: row 0 "Select Level" (id "-100"), then the levels (dictionary type "LanguageLevel"). */
    public static DictionarySpinnerAdapter createLanguageLevelSpinner(Activity activity) {
        return dictionaryPicker(activity, "LanguageLevel", activity.getString(R.string.select) + " " + activity.getString(R.string.level));
    }

    /** A picker that lists every dictionary row of the type after its placeholder row 0. */
    private static DictionarySpinnerAdapter dictionaryPicker(Activity activity, final String type, final String placeholder) {
        DictionarySpinnerAdapter adapter = new DictionarySpinnerAdapter(activity) {
            @Override
            public String getType() {
                return type;
            }

            @Override
            public List<DataDictionary> getItems() {
                if (items2 == null) {
                    items2 = new ArrayList<>();
                    items2.add(new DataDictionary("-100", placeholder));
                }
                return items2;
            }
        };
        adapter.findIndexExpanded("-100");
        return adapter;
    }

    // ---- session and user ----

    /**
     * Signs the user out on this device: the stored user and profile are wiped, and so is a finished
     * upload's state, whose server paths are that user's, and a stopped upload ("waiting" or "failed")
     * is discarded with its recording, as the retry dialog's Cancel does, so that the next user's
     * video screen does not send it (a finished upload keeps no recording; a running upload is the
     * sign-out's to cancel).
     */
    public static void clearSession(Context context) {
        UserPreferences.getInstance(context).clearAll();
        FileUploadState upload = VideoSyncCache.getInstance(context).getVideoProfile();
        if (upload.getSyncState().matches("finish|waiting|failed")) {
            VideoSyncCache.getInstance(context).saveVideoProfile(null);
            new File(upload.getFilePath()).delete();
        }
    }

    /** The reply code 51 and the menu's logout: ends the session and opens the login screen alone. */
    public static void logoutToLogin(Context context) {
        clearSession(context);
        Intent login = new Intent(context, LoginActivityMain.class);
        login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(login);
    }

    /** True when the server lets the user apply: the profile is complete enough (canApply "Y"). */
    public static boolean isProfileComplete() {
        return "Y".equals(UserPreferences.getInstance(appContext).getCanApply());
    }

    /**
     * The rating prompt's alarm (set at sign-in while a rating is pending, cancelled at sign-out):
     * it starts the app's launcher, SplashActivity, with "show_rickshaw".
     */
    public static PendingIntent createAlarmIntent(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.putExtra("show_rickshaw", true);
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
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

    public static void hideKeyboard(Activity activity) {
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    public static void dismissSafely(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** Shows the message on the activity's snackbar (the activity is a MessageDisplay). */
    public static void showMessage(Activity activity, String message) {
        ((MessageDisplay) activity).showMessage(message);
    }

    /** The promotion popup: its picture, caption and message, and a button that opens its link, if any. */
    public static void showPromoBanner(final Activity activity, final PromoBanner banner) {
        ImageView picture = new ImageView(activity);
        imageLoader.displayImage(banner.getImageUrl(), picture);
        new AlertDialog.Builder(activity).setTitle(banner.getCaption()).setMessage(banner.getMessage()).setView(picture)
                .setPositiveButton(banner.getButtonText(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (banner.getAction() != null && !banner.getAction().isEmpty()) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(banner.getAction())));
                        }
                    }
                }).show();
    }

    /** Lets the inflated menu's icons mirror in a right-to-left layout, as the back arrow does. */
    public static void populateMenu(Activity activity, Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getIcon() != null) {
                menu.getItem(i).setIcon(tintDrawable(menu.getItem(i).getIcon(), true));
            }
        }
    }

    /** The value of a theme attribute, e.g. the colour of R.attr.colorPrimary. */
    public static int getThemeAttribute(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return value.data;
    }

    public static int getStatusBarHeight(Activity activity) {
        return systemDimension(activity, "status_bar_height");
    }

    public static int getNavigationBarHeight(Activity activity) {
        return systemDimension(activity, "navigation_bar_height");
    }

    private static int systemDimension(Activity activity, String name) {
        int id = activity.getResources().getIdentifier(name, "dimen", "android");
        return id == 0 ? 0 : activity.getResources().getDimensionPixelSize(id);
    }

    /** True on a small screen (narrower than 360dp). */
    public static boolean isCompactLayout(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp < 360;
    }

    /** The drawer's entries (NavigationDrawerFragment), rebuilt by buildMenuItems. */
    public static List<DrawerItem> menuItems = new ArrayList<>();

    /** Fills menuItems from the drawer's titles and their ids, the cases of NavigationDrawerFragment.selectItem. */
    public static void buildMenuItems() {
        String[] titles = appContext.getResources().getStringArray(R.array.drawer_titles);
        int[] ids = appContext.getResources().getIntArray(R.array.drawer_ids);
        menuItems.clear();
        for (int i = 0; i < ids.length; i++) {
            DrawerItem item = new DrawerItem();
            item.update(ids[i], titles[i], "", null);
            menuItems.add(item);
        }
    }

    /** Shows the fragment in place of the container's fragment, on the back stack under the tag (screens find entries by name). */
    public static void replaceFragment(FragmentActivity activity, int containerId, Fragment fragment, String tag) {
        activity.getSupportFragmentManager().beginTransaction().replace(containerId, fragment, tag).addToBackStack(tag).commit();
    }

    /** Shows the fragment over the container's fragment, which stays, on the back stack under the tag. */
    public static void addFragment(FragmentActivity activity, int containerId, Fragment fragment, String tag) {
        activity.getSupportFragmentManager().beginTransaction().add(containerId, fragment, tag).addToBackStack(tag).commit();
    }

    public static boolean checkAndRequestPermission(Activity activity, String permission, int requestCode, String rationale) {
        return checkAndRequestPermissionsWithListener(activity, new String[] {permission}, requestCode, new String[] {rationale}, null);
    }

    /**
     * True when every permission is granted. Otherwise asks for them (the result comes to
     * onRequestPermissionsResult with the request code), first explaining with their rationales
     * those the user refused before; onDenied hears the user turn the explanation down.
     */
    public static boolean checkAndRequestPermissionsWithListener(final Activity activity, final String[] permissions, final int requestCode,
                                                                 String[] rationales, DialogInterface.OnClickListener onDenied) {
        boolean granted = true;
        StringBuilder reasons = new StringBuilder();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(activity, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                    reasons.append(reasons.length() > 0 ? "\n" : "").append(rationales[i]);
                }
            }
        }
        if (!granted && reasons.length() == 0) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        } else if (!granted) {
            new AlertDialog.Builder(activity).setMessage(reasons).setNegativeButton(android.R.string.cancel, onDenied)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(activity, permissions, requestCode);
                        }
                    }).show();
        }
        return granted;
    }

    // ---- lists and layout ----

    /** The view's height when it is laid out at the width. */
    public static int measureHeight(View view, int width) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    /** The height of all the list's rows (made with the parent) and their dividers, at the width. */
    public static int measureListHeight(ListView list, ViewGroup parent, int width) {
        return measureRows(list, list.getAdapter().getCount(), parent, width);
    }

    private static int measureRows(ListView list, int count, ViewGroup parent, int width) {
        int height = 0;
        for (int i = 0; i < count; i++) {
            height += measureHeight(list.getAdapter().getView(i, null, parent), width);
        }
        return height + list.getDividerHeight() * Math.max(count - 1, 0);
    }

    /**
     * Makes the list, which sits in the scroll view, just tall enough for its first rows (all of
     * them when rows is 0) laid out at the width, so that it shows them without scrolling itself.
     * A list with no adapter yet has no rows.
     */
    public static void measureListViewHeightWithCount(ListView list, int rows, ScrollView scrollView, int width) {
        int count = list.getAdapter() == null ? 0 : list.getAdapter().getCount();
        ViewGroup.LayoutParams params = list.getLayoutParams();
        params.height = measureRows(list, rows > 0 ? Math.min(rows, count) : count, list, width) + list.getPaddingTop() + list.getPaddingBottom();
        list.setLayoutParams(params);
    }

    /** Puts the views into the container left to right, in rows (horizontal LinearLayouts) no wider than rowWidth. */
    public static void layoutViewsInRows(Activity activity, int rowWidth, LinearLayout container, View[] views, Context context) {
        container.removeAllViews();
        LinearLayout row = null;
        int used = 0;
        for (View view : views) {
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            if (row == null || used + view.getMeasuredWidth() > rowWidth) {
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                container.addView(row);
                used = 0;
            }
            row.addView(view);
            used += view.getMeasuredWidth();
        }
    }

    public static ArrayAdapter<String> createStringAdapter(Activity activity, int layout, List<String> items) {
        return new ArrayAdapter<>(activity, layout, items);
    }

    /** A city's areas as the last reply gave them, and the area picker's ids and names (row 0 "Select", id "-100"). */
    public static List<Area> areas = new ArrayList<>();
    public static List<String> areaIds = new ArrayList<>();
    public static List<String> areaNames = new ArrayList<>();

    public static void loadAreaLists() {
        areaIds.clear();
        areaNames.clear();
        areaIds.add("-100");
        areaNames.add(appContext.getString(R.string.select));
        for (Area area : areas) {
            areaIds.add(area.getId());
            areaNames.add(area.getArea());
        }
    }

    /** The institute picker's ids and names: row 0 "Select" (id "-100"), a country's institutes, then "Other" (id "-101"). */
    public static ArrayList<String> institutionIds = new ArrayList<>();
    public static ArrayList<String> institutionNames = new ArrayList<>();

    public static void loadInstitutionList(List<School> schools) {
        institutionIds.clear();
        institutionNames.clear();
        institutionIds.add("-100");
        institutionNames.add(appContext.getString(R.string.select));
        for (School school : schools) {
            institutionIds.add(school.getSchoolId());
            institutionNames.add(school.getSchoolName());
        }
        institutionIds.add("-101");
        institutionNames.add(appContext.getString(R.string.other));
    }

    // ---- images (Universal Image Loader) ----

    /** Set up in onCreate. */
    public static ImageLoader imageLoader;
    /** The options of plain loads, set by setPlainImageOptions. */
    public static DisplayImageOptions defaultImageOptions;

    /** Plain loads: no placeholder, cached in memory and on disk. */
    public static void setPlainImageOptions() {
        defaultImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    }

    private static DisplayImageOptions withPlaceholder(int placeholder) {
        return new DisplayImageOptions.Builder().showImageOnLoading(placeholder).showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder).cacheInMemory(true).cacheOnDisk(true).build();
    }

    public static void loadImage(String url, ImageView view, DisplayImageOptions options) {
        imageLoader.displayImage(url, view, options);
    }

    /** A logo: type "company", "event" or "project" picks the placeholder shown while it loads, without a URL and on failure. */
    public static void loadImageForType(String url, ImageView view, String type) {
        loadImage(url, view, withPlaceholder("event".equals(type) ? R.drawable.event_icon_place_holder
                : "project".equals(type) ? R.drawable.project_icon_place_holder : R.drawable.company_icon_place_holder));
    }

    /** A photo decoded at most size pixels square, with the photo placeholder or without one. */
    public static void displayImageOptional(String url, ImageView view, int size, boolean placeholder) {
        imageLoader.displayImage(url, new ImageViewAware(view), placeholder ? withPlaceholder(R.drawable.user_photo_place_holder)
                : new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build(), new ImageSize(size, size), null, null);
    }

    public static void displayImageWithPlaceholder(String url, ImageView view, int size) {
        displayImageOptional(url, view, size, true);
    }

    // ---- analytics (Google Analytics) ----

    /** The trackers the app keeps: only its own. */
    public enum TrackerType { APP_TRACKER }

    private static Tracker tracker;

    /** The app's tracker (setting R.string.analytics_tracking_id), made on first use. */
    private static Tracker tracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(appContext).newTracker(appContext.getString(R.string.analytics_tracking_id));
        }
        return tracker;
    }

    public void initTracker(TrackerType type) {
        tracker();
    }

    public static void sendScreenView(Activity activity, String screenName) {
        tracker().setScreenName(screenName);
        tracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static void sendEvent(Context context, String category, String action, String label, long value) {
        tracker().send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).setValue(value).build());
    }

    /** The user id that the hits, crash reports among them, carry. */
    public static void setUserIdForCrashReports(String userId) {
        tracker().set("&uid", userId);
    }

    // ---- jobs ----

    /** The job whose detail ShowJobsFragment opened last, and its row. */
    public static JobItem selectedJob;
    public static int selectedJobPosition;
    /** Set while a list screen's next page is on its way. */
    public static boolean isLoadingMore;

    /** A job posted in several cities names them comma-separated. */
    public static boolean hasMultipleCities(JobPosting job) {
        return job != null && job.getCity() != null && job.getCity().contains(",");
    }

    /** The job's city, or "Multiple cities" (its dialog lists them). */
    public static CharSequence formatJobLocation(Context context, JobPosting job) {
        return hasMultipleCities(job) ? context.getString(R.string.multiple_cities) : job.getCity();
    }

    /** A job with a salary note is applied for as "<id>_<note>". */
    public static boolean shouldAppendSalaryNote(JobPosting job) {
        return !job.getSalaryNote().equals("");
    }

    /** The facet groups, with their facets, that the last heartbeat or sign-in saved (FacetManager, FacetChildManager). */
    public static List<FacetGroup> loadFacets(Context context) {
        SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getDatabase();
        List<FacetGroup> groups = new ArrayList<>();
        Cursor rows = db.rawQuery("select title, key, action, isMaximized from FacetsModel order by rowid", null);
        while (rows.moveToNext()) {
            FacetGroup group = new FacetGroup();
            group.setTitle(rows.getString(0));
            group.setKey(rows.getString(1));
            group.setAction(rows.getString(2));
            group.setExpanded(rows.getInt(3) == 1);
            Cursor children = db.rawQuery("select id, label, count, isSelectedServer, isSelected from FacetsChildModel where parent_key = ? order by rowid",
                    new String[] {group.getKey()});
            while (children.moveToNext()) {
                Facet facet = new Facet();
                facet.setFacetId(children.getString(0));
                facet.setLabel(children.getString(1));
                facet.setCount(children.getString(2));
                facet.setIsSelected(children.getString(3));
                facet.setChecked(children.getInt(4) == 1);
                facet.setParentKey(group.getKey());
                group.getFacets().add(facet);
            }
            children.close();
            groups.add(group);
        }
        rows.close();
        return groups;
    }

    // ---- location ----

    /** The last location fix (LocationService); the list screens wire their lists while state is 0, as it stays. */
    public static class LocationTracker {
        public String latitude = "";
        public String longitude = "";
        public int state;
    }

    public static LocationTracker locationTracker = new LocationTracker();
    /** The last fix ("Lat", "Long") and its locality ("Locality"), set up in onCreate. */
    public static SharedPreferences locationPrefs;

    /** True when the fix should replace the current one: there is none, the fix is over two minutes newer, or newer and no less accurate. */
    public static boolean isBetterLocation(Location location, Location current) {
        long newer = current == null ? 0 : location.getTime() - current.getTime();
        return current == null || newer > 120000 || newer >= 0 && location.getAccuracy() <= current.getAccuracy();
    }

    /** Keeps the locality (city) that the geocoder names for the fix. */
    public static void updateLocationLocality(Context context, Location location) {
        try {
            List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (!found.isEmpty() && found.get(0).getLocality() != null) {
                locationPrefs.edit().putString("Locality", found.get(0).getLocality()).apply();
            }
        } catch (IOException e) {
            Log.w(TAG, "no locality for the fix", e);
        }
    }

    // ---- files ----

    /** What follows the last dot of the file name, e.g. "pdf"; null without one. */
    public static String getFileExtension(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        return name.lastIndexOf('.') < 0 ? null : name.substring(name.lastIndexOf('.') + 1);
    }

    /** Deletes the folder with everything in it. */
    public static void deleteFolder(String path) {
        File[] children = new File(path).listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFolder(child.getAbsolutePath());
            }
        }
        new File(path).delete();
    }

    /** The bitmap scaled down, keeping its shape, to fit within maxWidth x maxHeight; a smaller one as it is. */
    public static Bitmap scaleBitmapToFit(Bitmap bitmap, int maxWidth, int maxHeight) {
        float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        return scale == 1f ? bitmap : Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
    }

    // ---- keyword suggestions ----

    /** The suggestion socket's address (setting R.string.suggestion_socket_url). */
    public static String suggestionSocketUrl;

    /**
     * Adds the watcher to the keyword field and sets up its suggestions: while they are on
     * (setKeyboardActive), each change is sent on the suggestion socket, and Navigator$1 fills the
     * field's dropdown from the replies.
     */
    public static KeyboardState setupKeywordSuggestions(Activity activity, EditText editText, final KeyboardHelper helper, TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
        final KeyboardState state = new KeyboardState(suggestionSocketUrl);
        state.setListener(new Navigator$1(helper, state, activity, editText));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                helper.setQuery(s.toString().trim());
                if (helper.isListening() && !helper.getQuery().isEmpty()) {
                    state.send(helper.getQuery());
                }
            }
        });
        state.resume();
        return state;
    }

    /** Turns the field's suggestions on or off; off also closes its dropdown. */
    public static void setKeyboardActive(KeyboardHelper helper, EditText editText, boolean active) {
        helper.setListening(active);
        if (!active) {
            editText.dismissDropDown();
        }
    }
}
