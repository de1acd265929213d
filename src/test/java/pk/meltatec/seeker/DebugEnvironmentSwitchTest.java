/*
 * Robolectric tests of the QA command typed at the login as "email,environment".
 * switchEnvironmentFromCommand rewrites the static base URL and build variant held in Navigator.
 * Calling app.onCreate() again replays a start of the app, so the tests can check that the choice
 * is reloaded afterwards. Because Navigator's fields are static and shared, each test reads the
 * live URL before it switches.
 */
package pk.meltatec.seeker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The QA command typed at the login ("email,environment") and the app's next start. */
@RunWith(RobolectricTestRunner.class)
public class DebugEnvironmentSwitchTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void switchedBaseUrlsOutliveARestartAndLiveRestoresThem() {
        String live = Navigator.appName;
        // firstToken yields the text before the first comma, here the email.
        assertEquals("qa.user1@mail.example", DebugEnvironmentSwitch.firstToken("qa.user1@mail.example,beta"));

        assertTrue(DebugEnvironmentSwitch.switchEnvironmentFromCommand(app, "qa.user1@mail.example,beta"));
        String beta = Navigator.appName;
        // The beta URL is the live one with "beta45/" inserted after "/rest/", so "…/rest/jobs"
        // would become "…/rest/beta45/jobs".
        assertEquals(live.replace("/rest/", "/rest/beta45/"), beta);
        assertEquals("Beta", Navigator.buildVariant);

        // Running onCreate again replays a start, which must read the stored switch back in.
        app.onCreate();
        assertEquals(beta, Navigator.appName);

        DebugEnvironmentSwitch.switchEnvironmentFromCommand(app, "qa.user2@mail.example,live");
        app.onCreate();
        assertEquals(live, Navigator.appName);
        assertEquals("Live", Navigator.buildVariant);
    }

    @Test
    public void anEmailOffTheListSwitchesNothing() {
        String live = Navigator.appName;
        // The call still returns true for an email off the list, yet after the restart the URL is
        // the live one.
        assertTrue(DebugEnvironmentSwitch.switchEnvironmentFromCommand(app, "someone@mail.example,beta"));
        app.onCreate();
        assertEquals(live, Navigator.appName);
    }
}
