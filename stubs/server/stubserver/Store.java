package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in server (stubs/server): its whole state, in memory. The seed data files in
 * stubs/server/data are read at start; requests then change the state. Each area adds its own
 * fields here.
 */
public class Store {

    public static final String DATA = "stubs/server/data/";
    /** The sync's tables (its change_in names), each seeded from data/<name>.json. */
    public static final String[] LOOKUPS = {"countries", "cities", "provinces", "mobileCodes", "salaries",
            "dataDictionary", "dataDictionaryCustom"};

    /**
     * Registered users by user_id. A user is a JSON object: "basic" holds the profile under the
     * keys of the app's models (firstname, lastname, city, country, jobTitle, ...).
     */
    public final Map<String, JsonObject> users = new LinkedHashMap<>();
    /** App settings: version codes, flags, popups, the share template. */
    public final JsonObject app = seed("app.json").getAsJsonObject();
    /** The facet groups that the heartbeat hands out. */
    public final JsonArray facets = seed("facets.json").getAsJsonArray();
    /**
     * Lookup rows by table: the entity's keys, the time of the row's last change ("updated",
     * yyyy-MM-dd HH:mm:ss) and "deleted":"Y" once it is deleted.
     */
    public final Map<String, List<JsonObject>> lookups = new LinkedHashMap<>();

    /** The jobs, the companies by company_id and the events that the jobs and events routes serve (data/jobs.json, companies.json, events.json). */
    public final List<JsonObject> jobs = rows("jobs.json");
    public final Map<String, JsonObject> companies = new LinkedHashMap<>();
    public final List<JsonObject> events = rows("events.json");
    /** Per user_id: the jobs applied for (jid to the date), saved and discarded, and the job preference as last posted. */
    public final Map<String, Map<String, String>> applied = new LinkedHashMap<>();
    public final Map<String, Set<String>> saved = new LinkedHashMap<>();
    public final Map<String, Set<String>> discarded = new LinkedHashMap<>();
    public final Map<String, JsonObject> preferences = new LinkedHashMap<>();
    /**
     * Per user_id: the companies followed, the events RSVPed and checked in at, and the CVs dropped
     * at a job fair ("<jobFairId>:<companyId>").
     */
    public final Map<String, Set<String>> follows = new LinkedHashMap<>();
    public final Map<String, Set<String>> going = new LinkedHashMap<>();
    public final Map<String, Set<String>> checkedIn = new LinkedHashMap<>();
    public final Map<String, Set<String>> cvDrops = new LinkedHashMap<>();

    public Store() {
        for (String table : LOOKUPS) {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement row : seed(table + ".json").getAsJsonArray()) {
                rows.add(row.getAsJsonObject());
            }
            lookups.put(table, rows);
        }
        for (JsonObject company : rows("companies.json")) {
            companies.put(company.get("company_id").getAsString(), company);
        }
    }

    /** The user's set in the map, made on first use. */
    public static Set<String> of(Map<String, Set<String>> map, String userId) {
        return map.computeIfAbsent(userId, k -> new LinkedHashSet<>());
    }

    /** The rows of a seed data file that holds a JSON array. */
    public static List<JsonObject> rows(String file) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement row : seed(file).getAsJsonArray()) {
            rows.add(row.getAsJsonObject());
        }
        return rows;
    }

    /** The time of the latest lookup change: the heartbeat's and the sync's lastUpdatedDate. */
    public String lastLookupUpdate() {
        String last = "";
        for (List<JsonObject> rows : lookups.values()) {
            for (JsonObject row : rows) {
                String updated = row.get("updated").getAsString();
                last = updated.compareTo(last) > 0 ? updated : last;
            }
        }
        return last;
    }

    /** The current time in the lookups' format, for a change made now. */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static JsonElement seed(String file) {
        try (InputStream in = new FileInputStream(DATA + file)) {
            return JsonParser.parseString(new String(readAll(in), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("can't read seed data " + DATA + file, e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
