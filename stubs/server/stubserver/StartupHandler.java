package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement server (stubs/server): the start-up's calls. The heartbeat hands out the version info,
 * facet groups (titled in the request's language), popups and settings, and the signed-in user's
 * profile; the sync hands out the lookup changes since the app's lastUpdatedDate, or all lookups
 * when it has none.
 */
public class StartupHandler {

    /**
     * Per sync table: the row keys that scope an "is_all" upsert and a delete, as the app's
     * DatabaseSync.syncData applies them ("" for the whole table).
     */
    private static final Map<String, String[]> SCOPES = new LinkedHashMap<>();

    static {
        for (String table : Store.LOOKUPS) {
            SCOPES.put(table, new String[] {"", ""});
        }
        SCOPES.put("salaries", new String[] {"", "web_id"});
        SCOPES.put("dataDictionary", new String[] {"type", "type"});
        SCOPES.put("dataDictionaryCustom", new String[] {"type,web_id", "type,web_id"});
    }

    private final ApiServer server;

    public StartupHandler(ApiServer server) {
        this.server = server;
        server.route("rest_heartBeat", this::heartbeat);
        server.route("rest_sync_api", this::sync);
    }

    JsonObject heartbeat(Request request) {
        if (!server.fromApp(request)) {
            return Reply.error("1", "Unknown application");
        }
        Store store = server.store;
        String userId = request.param("user_id");
        JsonObject user = userId == null ? null : store.users.get(userId);
        if (userId != null && user == null) {
            return Reply.error("51", "Your session has ended. Please sign in again.");
        }
        JsonObject app = store.app;
        JsonObject versionInfo = new JsonObject();
        for (String key : new String[] {"latestVersionCode", "minVersionCode", "is_mobileconnect_on", "is_video_profile_on"}) {
            versionInfo.add(key, app.get(key));
        }
        String installed = request.param("appVersion");
        boolean tooOld = installed != null && Integer.parseInt(installed) < app.get("minVersionCode").getAsInt();
        versionInfo.addProperty("mandatory_update", tooOld ? "Y" : "N");
        versionInfo.addProperty("lastUpdatedDate", store.lastLookupUpdate());

        JsonObject data = new JsonObject();
        data.add("appSettings", versionInfo);
        data.add("appversion_code", app.get("latestVersionCode"));
        data.add("facetsList", server.jobs.facets(store.jobs, request));
        data.add("alertInfo", app.get("popups"));
        data.add("share_job_template", app.get("share_job_template"));
        data.addProperty("eventCount", String.valueOf(store.events.size()));
        data.addProperty("appliedWithExt", user != null && user.has("appliedWithExt") ? user.get("appliedWithExt").getAsString() : "");
        if (user != null) {
            JsonObject userInfo = new JsonObject();
            userInfo.add("basic", user.get("basic"));
            data.add("userInfo", userInfo);
        }
        JsonObject reply = Reply.ok("Heartbeat");
        reply.addProperty("apiName", "heartbeat");
        reply.addProperty("user_id", userId == null ? "" : userId);
        reply.add("data", data);
        return reply;
    }

    JsonObject sync(Request request) {
        if (!server.fromApp(request)) {
            return Reply.error("1", "Unknown application");
        }
        String since = request.param("lastUpdatedDate");
        boolean all = since == null || since.isEmpty();
        JsonArray data = new JsonArray();
        for (Map.Entry<String, List<JsonObject>> table : server.store.lookups.entrySet()) {
            Map<String, JsonObject> upserts = new LinkedHashMap<>();
            Map<String, JsonObject> deletes = new LinkedHashMap<>();
            for (JsonObject row : table.getValue()) {
                boolean deleted = row.has("deleted");
                if (all ? deleted : row.get("updated").getAsString().compareTo(since) <= 0) {
                    continue;
                }
                String[] scope = SCOPES.get(table.getKey())[deleted ? 1 : 0].split(",");
                JsonObject change = change(deleted ? deletes : upserts, table.getKey(), scope, row, deleted);
                if (all) {
                    change.addProperty("is_all", "Y");
                }
                JsonObject entity = row.deepCopy();
                entity.remove("updated");
                change.getAsJsonArray("change_data_array").add(deleted ? row.get("id") : entity);
            }
            for (JsonObject change : upserts.values()) {
                data.add(change);
            }
            for (JsonObject change : deletes.values()) {
                data.add(change);
            }
        }
        JsonObject reply = Reply.ok("Sync");
        reply.addProperty("lastUpdatedDate", server.store.lastLookupUpdate());
        reply.add("data", data);
        return reply;
    }

    /** The change entry of the row's scope (e.g. its dictionary type), made on first use. */
    private static JsonObject change(Map<String, JsonObject> changes, String table, String[] scope, JsonObject row, boolean deleted) {
        StringBuilder key = new StringBuilder();
        for (String field : scope) {
            key.append(field.isEmpty() ? "" : row.get(field).getAsString()).append('\n');
        }
        JsonObject change = changes.get(key.toString());
        if (change == null) {
            change = new JsonObject();
            change.addProperty("change_in", table);
            change.addProperty("change_type", deleted ? "delete" : "update");
            for (String field : scope) {
                if (!field.isEmpty()) {
                    change.add(field, row.get(field));
                }
            }
            change.add("change_data_array", new JsonArray());
            changes.put(key.toString(), change);
        }
        return change;
    }
}
