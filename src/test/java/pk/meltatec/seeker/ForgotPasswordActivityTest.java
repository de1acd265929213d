/*
 * Opens the password reset with the email passed as an extra, just as the login screen passes it,
 * and taps reset at once. For a known email the fake server marks the stored user with
 * passwordReset and the screen shows the server's answer; for an unknown email the server's
 * message is shown instead.
 */
package pk.meltatec.seeker;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.mihnati.seeker.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pk.meltatec.ApiServerRule;
import pk.meltatec.Screens;

/** The password reset, opened as the login screen opens it (the typed email as the extra). */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    /**
     * setup() takes the activity through create, start and resume before the reset button is
     * clicked.
     */
    private ForgotPasswordActivity open(String email) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForgotPasswordActivity.class).putExtra("email", email);
        ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class, intent).setup().get();
        activity.findViewById(R.id.btn_reset_password).performClick();
        return activity;
    }

    @Test
    public void aResetOfTheEmailFromTheLoginScreenIsRequestedAndItsAnswerShown() {
        JsonObject user = new JsonObject();
        user.addProperty("email", "sara@mail.example");
        api.server.store.users.put("1001", user);

        ForgotPasswordActivity activity = open("sara@mail.example");

        // The server adds passwordReset to this very JsonObject, so the test can poll it.
        ApiServerRule.await(() -> user.has("passwordReset"));
        ApiServerRule.await(() -> Screens.texts(activity).contains("sent to sara@mail.example"));
    }

    @Test
    public void anEmailThatNoAccountUsesGetsTheServersMessage() {
        ForgotPasswordActivity activity = open("nobody@mail.example");

        ApiServerRule.await(() -> Screens.texts(activity).contains("No account uses this email."));
        // An unknown email leaves the store with no users.
        assertEquals(0, api.server.store.users.size());
    }
}
