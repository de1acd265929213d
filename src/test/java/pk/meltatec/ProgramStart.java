/*
 * Runs the app's launch under Robolectric against the test API server. It resets the device,
 * builds SplashActivity from the package's launcher intent, and drives the main looper until the
 * splash starts another activity. It then builds that activity and prints its class name and
 * visible texts. The only assertion is that the next screen could be created.
 */
package pk.meltatec;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pk.meltatec.seeker.SplashActivity;

/**
 * The README's start: the launcher under Robolectric against the replacement server; prints the
 * screen that the start reaches and that screen's texts.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramStart {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void start() throws Exception {
        // Must run before any activity is built so singletons and the database carry no state from
        // an earlier test.
        Screens.freshDevice();
        Context app = RuntimeEnvironment.getApplication();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        Intent[] next = new Intent[1];
        // The one-slot array lets the lambda keep the intent it found, and await runs the looper
        // so the splash's requests can report.
        ApiServerRule.await(() -> (next[0] = Screens.opened(splash)) != null);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
        Activity reached = Robolectric.buildActivity(screen, next[0]).setup().get();
        assertNotNull(reached);
        System.out.println("Screen: " + screen.getSimpleName() + "\n" + Screens.texts(reached));
    }
}
