package pk.meltatec.seeker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mihnati.seeker.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import pk.meltatec.ApiServerRule;
import pk.meltatec.models.facet.FacetGroup;
import pk.meltatec.models.profile.AppFlags;
import pk.meltatec.models.profile.ProfileResponse;
import pk.meltatec.sync.DataDictionaryLoader;
import pk.meltatec.sync.DatabaseSync;
import pk.meltatec.sync.ProgressListener;
import pk.meltatec.sync.SyncReplies;
import pk.meltatec.sync.SyncTask;
import pk.meltatec.sync.database.SyncTable;
import stubserver.Store;

/** Requests through Navigator and ApiRequestTask to the web API, and the replies' way back. */
@RunWith(RobolectricTestRunner.class)
public class WebApiTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Integer> progress = new CopyOnWriteArrayList<>();
    private final ProgressListener syncListener = progress::add;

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

    /** A GET of the path, with the headers that the start-up sends and the given ones. */
    private Outcome send(int path, NameValuePair header) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("appKey", Navigator.appKey));
        params.add(new BasicNameValuePair("appId", Navigator.appId));
        params.add(new BasicNameValuePair("lang", Navigator.getLanguageCode()));
        params.add(header);
        Navigator.HttpRequestData request = new Navigator.HttpRequestData();
        request.endpoint = "GET";
        request.method = context.getString(path);
        request.params = params;
        request.body = new JSONObject();
        final Outcome outcome = new Outcome();
        ApiRequestTask task = new ApiRequestTask();
        task.setListener(outcome);
        task.requestName = request.method;
        Navigator.executeRequestTask(task, request);
        ApiServerRule.await(() -> outcome.name != null);
        return outcome;
    }

    private Outcome sendHeartbeat() {
        return send(R.string.rest_heartBeat, new BasicNameValuePair("ver", Navigator.getVersionName()));
    }

    /** Fetches the changes since the last sync and applies them through SyncTask, as the start-up does. */
    private JsonObject sync() {
        Outcome outcome = send(R.string.rest_sync_api, new BasicNameValuePair("lastUpdatedDate", DatabaseSync.getLastSyncTime(context)));
        progress.clear();
        Navigator.executeStringTask(new SyncTask(context, syncListener), outcome.success);
        ApiServerRule.await(() -> progress.contains(2));
        return JsonParser.parseString(outcome.success).getAsJsonObject();
    }

    private static String names(List<? extends SyncTable> rows) {
        return rows.stream().map(row -> row.toString("en")).collect(Collectors.joining(","));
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
        assertEquals("Dubai", groups.get(1).getFacets().get(0).getLabel());
    }

    @Test
    public void errorCodeReachesOnError2WithItsMessage() {
        Navigator.appKey = "another-app";

        Outcome outcome = sendHeartbeat();

        assertNull(outcome.success);
        assertEquals(1, outcome.code);
        assertEquals("Unknown application", outcome.message);
    }

    @Test
    public void syncFillsTheLookupTablesAndASecondSyncBringsOnlyLaterChanges() throws Exception {
        SyncReplies.freshDatabase();

        sync();

        assertEquals(api.server.store.lastLookupUpdate(), DatabaseSync.getLastSyncTime(context));
        assertEquals(4, Navigator.getAllCountriesByName(context).size());
        assertEquals("Islamabad,Karachi,Lahore", names(Navigator.getCitiesByCountry(context, "79")));
        assertEquals("Banking,Healthcare,Information Technology", names(DataDictionaryLoader.getDataDictionaries(context, "Industry")));
        assertEquals(5, Navigator.getSalaryRanges(context, "1").size());

        // Later on the server: a city is added and Karachi is deleted.
        List<JsonObject> cities = api.server.store.lookups.get("cities");
        JsonObject multan = JsonParser.parseString("{\"id\":111,\"name\":\"Multan\",\"country_id\":\"79\"}").getAsJsonObject();
        multan.addProperty("updated", Store.now());
        cities.add(multan);
        cities.get(3).addProperty("deleted", "Y");
        cities.get(3).addProperty("updated", Store.now());

        JsonObject reply = sync();

        assertEquals("[cities, cities]", reply.getAsJsonArray("data").asList().stream()
                .map(change -> change.getAsJsonObject().get("change_in").getAsString()).collect(Collectors.toList()).toString());
        assertEquals("Islamabad,Lahore,Multan", names(Navigator.getCitiesByCountry(context, "79")));
        assertEquals(4, Navigator.getAllCountriesByName(context).size());
        assertEquals(api.server.store.lastLookupUpdate(), DatabaseSync.getLastSyncTime(context));
    }
}
