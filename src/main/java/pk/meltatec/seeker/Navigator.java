package pk.meltatec.seeker;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;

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
