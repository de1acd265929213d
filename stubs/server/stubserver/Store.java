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
 * Replacement server (stubs/server): its whole state, in memory. The seed data files in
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
    /** The facet groups (their keys and titles by language), whose facets JobsHandler.facets counts for each request. */
    public final JsonArray facets = seed("facets.json").getAsJsonArray();
    /**
     * Lookup rows by table: the entity's keys, the time of the row's last change ("updated",
     * yyyy-MM-dd HH:mm:ss) and "deleted":"Y" once it is deleted.
     */
    public final Map<String, List<JsonObject>> lookups = new LinkedHashMap<>();
    /** Help-and-feedback messages: user_id, feedBackType and feedBackContent. */
    public final List<JsonObject> feedback = new ArrayList<>();
    /** Matched jobs' "not relevant" reports: user_id, jid and the reasons' texts. */
    public final List<JsonObject> jobFeedback = new ArrayList<>();
    /** Requests for a call from the premium team: user_id and the time asked ("requested"). */
    public final List<JsonObject> callRequests = new ArrayList<>();
    /** Jobs' questions before applying, by "jid" (data/questions.json). */
    public final JsonArray questions = seed("questions.json").getAsJsonArray();
    /** Applications: user_id, job_id and the answers (the apply request's other body fields). */
    public final List<JsonObject> applications = new ArrayList<>();
    /** Video profiles by user_id: the joined recording. */
    public final Map<String, byte[]> videos = new LinkedHashMap<>();
    /** Video uploads under way by user_id: the parts received so far, in order. */
    public final Map<String, List<byte[]>> videoUploads = new LinkedHashMap<>();
    /** Institutes by country ("schoolID", "schoolName", "country_id"): the education form's picker. */
    public final JsonArray institutes = seed("institutes.json").getAsJsonArray();
    /**
     * Companies ("company_id", "company_name", "country_id", "city_id"): the experience form's
     * picker; the jobs' and the events' companies, with the profile the company screen shows
     * ("description", "companyLogo", "supportApprove").
     */
    public final JsonArray companies = seed("companies.json").getAsJsonArray();
    /** Profile projects' pictures (JPEG) by projectID. */
    public final Map<String, byte[]> projectImages = new LinkedHashMap<>();
    /** The last id given to a new entry (education, experience). */
    public int lastId = 1000;

    /** The jobs and the events (posted by, and exhibiting, the companies above) that the jobs and events routes serve (data/jobs.json, events.json). */
    public final List<JsonObject> jobs = rows("jobs.json");
    public final List<JsonObject> events = rows("events.json");
    /** Per user_id: the jobs saved and discarded, and the job preference as last posted. */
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
    }

    /** The company with this company_id, or null. */
    public JsonObject company(String id) {
        for (JsonElement company : companies) {
            if (company.getAsJsonObject().get("company_id").getAsString().equals(id)) {
                return company.getAsJsonObject();
            }
        }
        return null;
    }

    /** Today as the app shows an application's date, e.g. "Mar 05, 2025". */
    public static String today() {
        return new SimpleDateFormat("MMM dd, yyyy", Locale.US).format(new Date());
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

    /** An id for a new entry. */
    public String newId() {
        return String.valueOf(++lastId);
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
