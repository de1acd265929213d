package pk.meltatec.seeker;

import static org.junit.Assert.assertEquals;

import com.gsma.mobileconnect.helpers.AuthorizationService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pk.meltatec.ApiServerRule;

/** Mobile Connect sign-in, as the login screen starts it, through the GSMA SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MobileConnectActivityTest {

    @After
    public void forgetOperator() {
        AuthorizationService.idToken = null;
    }

    @Test
    public void storesTheOperatorsIdTokenForTheLogin() {
        AuthorizationService.idToken = "operator-id-token";
        MobileConnectActivity activity = Robolectric.setupActivity(MobileConnectActivity.class);

        ApiServerRule.await(activity::isFinishing);

        assertEquals("operator-id-token",
                new UserPreferences(RuntimeEnvironment.getApplication()).getSubMobileConnect());
    }
}
