package pk.meltatec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mihnati.seeker.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import pk.meltatec.database.AppDatabaseHelper;
import pk.meltatec.fragments.VideoRecorderFragment;
import pk.meltatec.navigationDrawer.NavigationDrawerFragment;
import pk.meltatec.seeker.AppSettings;
import pk.meltatec.seeker.CalendarLinkStore;
import pk.meltatec.seeker.MainLandingActivity;
import pk.meltatec.seeker.Navigator;
import pk.meltatec.seeker.SplashActivity;
import pk.meltatec.seeker.UserPreferences;
import pk.meltatec.seeker.VideoSyncCache;
import pk.meltatec.spinner.SearchableAdapter;
import pk.meltatec.sync.SyncReplies;
import pk.meltatec.widget.LazySpinner;
import stubserver.ApiServer;

/**
 * Test helper for the screens: a fresh device for a start, the texts a screen shows, taps on the
 * view that shows a text, the dialog on top, a picker's row, and the screen an activity opened.
 */
public final class Screens {

    private Screens() {
    }

    /**
     * A device as a fresh install has it: the app's singletons, which outlive a test's application,
     * are dropped, no Facebook user is signed in, the device has an id and no recordings.
     */
    public static void freshDevice() throws Exception {
        for (Class<?> type : new Class<?>[] {AppSettings.class, UserPreferences.class, VideoSyncCache.class, AppDatabaseHelper.class, CalendarLinkStore.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        SyncReplies.freshDatabase();
        LoginManager.getInstance().setUser(null);
        LoginManager.getInstance().logOut();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        Navigator.deleteFolder(VideoRecorderFragment.VIDEO_DIR);
    }

    /** The texts that the view and its children show, one a line. */
    public static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        if (view instanceof TextView && view.isShown()) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    public static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** Taps the view that shows the text. */
    public static void click(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in:\n" + texts(root));
        }
        view.performClick();
    }

    /** Opens the picker and chooses the row with this id, as the user does. */
    public static void pick(View root, int id, String rowId) {
        LazySpinner<?> spinner = (LazySpinner<?>) root.findViewById(id);
        spinner.performClick();
        SearchableAdapter<?> adapter = (SearchableAdapter<?>) spinner.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getIdAt(i).equals(rowId)) {
                spinner.setSelection(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The dialog fragment shown over the activity, or null. */
    public static View dialog(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                return ((DialogFragment) fragment).getDialog().getWindow().getDecorView();
            }
        }
        return null;
    }

    /** The signed-in user's home screen with the drawer's row of that title tapped, as DrawerAdapter hands the tap on. */
    public static MainLandingActivity drawerRow(String title) {
        MainLandingActivity home = Robolectric.buildActivity(MainLandingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainLandingActivity.class)).setup().get();
        NavigationDrawerFragment drawer = (NavigationDrawerFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_drawer);
        for (int row = 0; row < Navigator.menuItems.size(); row++) {
            if (Navigator.menuItems.get(row).getTitle().equals(title)) {
                drawer.onNavigationDrawerItemSelected(row);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** The screen that the activity opened last, or null. */
    public static Intent opened(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The home screen as the launcher opens it for user 1001, signed in on this device: its
     * heartbeat stores the user's profile and the facets, its sync the lookups (the cities). The
     * server keeps a user 1001 (Amir Khan, an accountant at Gulf Trading) unless the test put one.
     */
    public static MainLandingActivity signedInHome(ApiServer server) {
        Context app = RuntimeEnvironment.getApplication();
        return signedInHome(server, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** The same, with the launcher opened by this intent (e.g. a job's link). */
    public static MainLandingActivity signedInHome(ApiServer server, Intent start) {
        server.store.users.putIfAbsent("1001", user());
        Context app = RuntimeEnvironment.getApplication();
        AppSettings.getInstance(app).setLanguage("en");
        AppSettings.getInstance(app).setLanguageSelectedFirstTime(true);
        UserPreferences.getInstance(app).setUserId("1001");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, start).setup().get();
        Intent[] home = new Intent[1];
        ApiServerRule.await(() -> (home[0] = opened(splash)) != null);
        return Robolectric.buildActivity(MainLandingActivity.class, home[0]).setup().get();
    }

    /** User 1001 as the server keeps it: Amir Khan, an accountant at Gulf Trading in Dubai. */
    public static JsonObject user() {
        return JsonParser.parseString("{'email':'amir@mail.example','password':'secret','basic':{'firstname':'Amir','lastname':'Khan',"
                + "'photo':'','country':'1','city':'101','jobTitle':'Accountant','jobCompany':'Gulf Trading','isPriority':'N',"
                + "'canApply':'Y','showJobPref':'N','have_exp':'Y','curSal':''}}").getAsJsonObject();
    }
}
