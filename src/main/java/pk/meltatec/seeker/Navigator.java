package pk.meltatec.seeker;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;

import com.mihnati.seeker.R;

import java.util.List;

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
        countryId = getString(R.string.country_id);
        salaryWebId = getString(R.string.salary_web_id);
    }

    // ---- application context and start-up ----

    private static Context appContext;

    public static void setAppContext(Context context) {
        appContext = context.getApplicationContext();
    }

    /** The application context once it is set, else the given one. */
    public static Context getAppContext(Context fallback) {
        return appContext != null ? appContext : fallback;
    }

    // ---- requests to the web API ----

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

    // ---- screens, dialogs and keyboard ----

    /** The drawable, wrapped so that it is drawn mirrored in a right-to-left layout when asked. */
    public static Drawable tintDrawable(Drawable drawable, boolean mirror) {
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setAutoMirrored(wrapped, mirror);
        return wrapped;
    }

    // ---- keyword suggestions ----
}
