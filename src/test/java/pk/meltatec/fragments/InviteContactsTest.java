package pk.meltatec.fragments;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.gson.JsonParser;
import com.mihnati.seeker.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pk.meltatec.ApiServerRule;
import pk.meltatec.Screens;
import pk.meltatec.seeker.MainLandingActivity;
import pk.meltatec.seeker.UserPreferences;
import pk.meltatec.widget.LazySpinner;

/** The invite screen from the drawer: it offers the user's own educations and experiences. */
@RunWith(RobolectricTestRunner.class)
public class InviteContactsTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void theInviteScreenFromTheDrawerOffersTheUsersEducationsAndExperiences() throws Exception {
        Screens.freshDevice();
        api.server.store.users.put("1001", JsonParser.parseString(("{'basic':{'firstname':'Sara','lastname':'Khan','jobTitle':'Developer'},"
                + "'userExp':[{'expID':'1','jobTitle':'Developer','jobCompany':'Indus Software House','jobStart':'2018-01','jobEnd':'present'},"
                + "{'expID':'3','jobTitle':'Intern','jobCompany':'Lahore Logistics','jobStart':'2017-01','jobEnd':'2017-12'}],"
                + "'userEdu':[{'eduID':'2','eduTitle':'BS Computer Science','eduUniversityName':'University of Karachi','eduYear':'2017'}]}")
                .replace('\'', '"')).getAsJsonObject());
        UserPreferences.getInstance(app).setUserId("1001");
        MainLandingActivity home = Screens.drawerRow("Invite Contacts");

        LazySpinner educations = (LazySpinner) home.findViewById(R.id.sp_education);
        LazySpinner experiences = (LazySpinner) home.findViewById(R.id.sp_work_experience);
        ApiServerRule.await(() -> educations.getAdapter() != null && home.findViewById(R.id.svMainLayout).isShown());
        assertEquals("University of Karachi\n", Screens.texts(educations));
        assertEquals("Indus Software House\n", Screens.texts(experiences));
        assertEquals(1, educations.getAdapter().getCount());
        assertEquals(2, experiences.getAdapter().getCount());
    }
}
