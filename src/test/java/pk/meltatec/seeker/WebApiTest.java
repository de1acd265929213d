package pk.meltatec.seeker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.mihnati.seeker.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import pk.meltatec.ApiServerRule;
import pk.meltatec.models.facet.FacetGroup;
import pk.meltatec.models.profile.AppFlags;
import pk.meltatec.models.profile.ProfileResponse;

/** Requests through Navigator and ApiRequestTask to the web API, and the replies' way back. */
@RunWith(RobolectricTestRunner.class)
public class WebApiTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    /** What ApiRequestTask hands its listener. */
    static class Outcome implements ResponseListener {
        String success;
        String error;
        String message;
        int code;
        String name;

        @Override
        public void onSuccess(String response, String tag, String requestTag) {
            success = response;
            name = tag;
        }

        @Override
        public void onError2(String response, String tag, String requestTag, String errMessage, int responseCode) {
            error = response;
            message = errMessage;
            code = responseCode;
            name = tag;
        }
    }

    /** The heartbeat as the start-up sends it: a GET of rest_heartBeat with its headers. */
    private Outcome sendHeartbeat() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("appKey", Navigator.appKey));
        params.add(new BasicNameValuePair("appId", Navigator.appId));
        params.add(new BasicNameValuePair("lang", Navigator.getLanguageCode()));
        params.add(new BasicNameValuePair("ver", Navigator.getVersionName()));
        Navigator.HttpRequestData request = new Navigator.HttpRequestData();
        request.endpoint = "GET";
        request.method = RuntimeEnvironment.getApplication().getString(R.string.rest_heartBeat);
        request.params = params;
        final Outcome outcome = new Outcome();
        ApiRequestTask task = new ApiRequestTask();
        task.setListener(outcome);
        task.requestName = request.method;
        Navigator.executeRequestTask(task, request);
        ApiServerRule.await(() -> outcome.name != null);
        return outcome;
    }

    @Test
    public void heartbeatReachesOnSuccessWithVersionInfoAndFacets() {
        Outcome outcome = sendHeartbeat();

        assertNull(outcome.error);
        assertEquals("heartbeat", outcome.name);
        ProfileResponse response = new Gson().fromJson(outcome.success, ProfileResponse.class);
        assertEquals("heartbeat", response.getApiName());
        AppFlags versionInfo = response.getData().getVersionInfo();
        assertEquals(api.server.store.lastLookupUpdate(), versionInfo.getLastUpdatedDate());
        assertEquals(String.valueOf(Navigator.getVersionCode()), versionInfo.getLatestVersionCode());
        assertFalse(versionInfo.isMandatoryUpdate());
        assertEquals(versionInfo.getLatestVersionCode(), response.getData().getAppVersionCode());
        List<FacetGroup> groups = response.getData().getFacetGroups();
        assertEquals(api.server.store.facets.size(), groups.size());
        assertEquals("city", groups.get(1).getKey());
        assertEquals("Karachi", groups.get(1).getFacets().get(0).getLabel());
    }

    @Test
    public void errorCodeReachesOnError2WithItsMessage() {
        Navigator.appKey = "another-app";

        Outcome outcome = sendHeartbeat();

        assertNull(outcome.success);
        assertEquals(1, outcome.code);
        assertEquals("Unknown application", outcome.message);
    }
}
