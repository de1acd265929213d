package pk.meltatec.seeker;

import android.app.Application;
import android.content.Context;

/**
 * The application class and the app's static helpers: app context, requests, language, session.
 */
public class Navigator extends Application {

    public static final String TAG = "Navigator";

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        setAppContext(this);
    }

    public static void setAppContext(Context context) {
        appContext = context.getApplicationContext();
    }

    /** The application context once it is set, else the given one. */
    public static Context getAppContext(Context fallback) {
        return appContext != null ? appContext : fallback;
    }
}
