package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Replacement server (stubs/server): the jobs routes. Matched jobs come from the user's job
 * preference (titles and cities); the deck's decisions are synced in batches; the search filters
 * the jobs by keyword, filters and facets, and counts the facets of the jobs it finds; a job's
 * detail, apply, save and unsave; the My Jobs lists; the job preference itself. A job goes out
 * with the keys of both the app's job models (JobPosting and JobItem) and the user's state.
 */
public class JobsHandler {

    /** The search's filter params and the job keys they match; a value may hold several ids joined with ':'. */
    private static final Map<String, String> FILTERS = new LinkedHashMap<>();
    /** The job key that names a facet's value (a city's name comes from the lookup table). */
    private static final Map<String, String> LABELS = new LinkedHashMap<>();

    static {
        String[] filters = {"city", "city_id", "cityId", "city_id", "we", "experience_id", "gender", "gender_id", "industry", "industry_id",
                "category", "category_id", "company", "company_id", "salary", "salary_id", "area", "area",
                "career_level", "careerLevel_id", "job_type", "job_type_id"};
        for (int i = 0; i < filters.length; i += 2) {
            FILTERS.put(filters[i], filters[i + 1]);
        }
        LABELS.put("industry", "industryName");
        LABELS.put("category", "catName");
        LABELS.put("career_level", "careerLevel");
        LABELS.put("job_type", "jobType");
    }

    private final ApiServer server;
    private final Store store;

    public JobsHandler(ApiServer server) {
        this.server = server;
        this.store = server.store;
        server.route("rest_matchedJob", this::matched);
        server.route("rest_sync_jobs", this::sync);
        server.route("rest_searchJob", this::search);
        server.route("rest_jobDetails", this::detail);
        server.route("rest_jobFairJobDetails", this::detail);
        server.route("rest_jobFairApplyJob", this::apply);
        server.route("rest_save_job", this::save);
        server.route("rest_unSaveJob", this::unsave);
        server.route("rest_savedJob", r -> list(r, "savedJobs", store.saved, "You have not saved any jobs yet."));
        server.route("rest_appliedJob", r -> list(r, "appliedJobs", null, "You have not applied for any jobs yet."));
        server.route("rest_discardedJob", r -> list(r, "discardJobs", store.discarded, "You have not discarded any jobs."));
        server.route("rest_get_job_preference", this::preference);
        server.route("rest_post_job_preference", this::savePreference);
    }

    /** The id of the user the request names, if the server knows that user; else null. */
    private String user(Request request) {
        String id = request.param("user_id");
        return id != null && store.users.containsKey(id) ? id : null;
    }

    /** The jobs the user applied for (job_id to the date), from the applications. */
    private Map<String, String> applied(String userId) {
        Map<String, String> applied = new LinkedHashMap<>();
        for (JsonObject application : store.applications) {
            if (application.get("user_id").getAsString().equals(userId)) {
                applied.put(s(application, "job_id"), s(application, "appliedOn"));
            }
        }
        return applied;
    }

    private void addApplication(String userId, String jobId) {
        JsonObject application = new JsonObject();
        application.addProperty("user_id", userId);
        application.addProperty("job_id", jobId);
        application.addProperty("appliedOn", Store.today());
        application.add("answers", new JsonObject());
        store.applications.add(application);
    }

    private JsonObject find(String jid) {
        for (JsonObject job : store.jobs) {
            if (job.get("jid").getAsString().equals(jid) || job.get("encrypted_job_id").getAsString().equals(jid)) {
                return job;
            }
        }
        return null;
    }

    private static String s(JsonObject object, String key) {
        return object.has(key) ? object.get(key).getAsString() : "";
    }

    /** The job as the app reads it, with its company and the user's state (userId may be null). */
    JsonObject job(JsonObject seed, String userId) {
        JsonObject job = seed.deepCopy();
        String jid = s(seed, "jid");
        JsonObject company = store.company(s(seed, "company_id"));
        job.addProperty("company_name", s(company, "company_name"));
        job.addProperty("company", s(company, "company_name"));
        job.addProperty("companyId", s(company, "company_id"));
        job.addProperty("companyLogo", s(company, "companyLogo"));
        Map<String, String> applied = userId == null ? Collections.<String, String>emptyMap() : applied(userId);
        job.addProperty("isApplied", applied.containsKey(jid) ? "Y" : "N");
        job.addProperty("appliedOn", applied.getOrDefault(jid, ""));
        job.addProperty("isSaved", userId != null && Store.of(store.saved, userId).contains(jid) ? "Y" : "N");
        job.addProperty("isViewed", "N");
        job.addProperty("employerStatus", "");
        job.addProperty("jobUrl", server.url() + "jobs/detail/" + jid);
        return job;
    }

    private static JsonArray page(List<JsonObject> jobs, Request request) {
        int start = request.param("start") == null ? 0 : Integer.parseInt(request.param("start"));
        int rows = request.param("rows") == null ? jobs.size() : Integer.parseInt(request.param("rows"));
        JsonArray page = new JsonArray();
        for (int i = start; i < Math.min(start + rows, jobs.size()); i++) {
            page.add(jobs.get(i));
        }
        return page;
    }

    private static List<String> split(String value, String separator) {
        List<String> parts = new ArrayList<>();
        for (String part : (value == null ? "" : value).split(separator)) {
            if (!part.trim().isEmpty()) {
                parts.add(part.trim());
            }
        }
        return parts;
    }

    /** A JSON array of strings sent base64-encoded (job titles and skills). */
    private static List<String> decodeList(String base64) {
        List<String> list = new ArrayList<>();
        if (base64 != null && !base64.isEmpty()) {
            for (JsonElement item : JsonParser.parseString(new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8)).getAsJsonArray()) {
                list.add(item.getAsString());
            }
        }
        return list;
    }

    private boolean decided(String userId, String jid) {
        return applied(userId).containsKey(jid)
                || Store.of(store.saved, userId).contains(jid) || Store.of(store.discarded, userId).contains(jid);
    }

    /**
     * The jobs not yet decided whose title holds one of the preferred titles, in a preferred city
     * if the preference names any; otherCount counts those elsewhere, which a wider search finds.
     */
    JsonObject matched(Request request) {
        JsonObject refused = server.refuseUnlessSignedIn(request);
        if (refused != null) {
            return refused;
        }
        String user = request.param("user_id");
        JsonObject preference = store.preferences.getOrDefault(user, new JsonObject());
        List<String> titles = decodeList(s(preference, "desire_jobTitle"));
        List<String> cities = split(s(preference, "desire_city"), "##");
        List<JsonObject> matches = new ArrayList<>();
        int other = 0;
        for (JsonObject job : store.jobs) {
            boolean titled = false;
            for (String title : titles) {
                titled |= s(job, "title").toLowerCase(Locale.ROOT).contains(title.toLowerCase(Locale.ROOT));
            }
            if (!titled || decided(user, s(job, "jid"))) {
                continue;
            }
            if (cities.isEmpty() || cities.contains(s(job, "city_id"))) {
                matches.add(job(job, user));
            } else {
                other++;
            }
        }
        JsonObject data = new JsonObject();
        data.add("jobs", page(matches, request));
        data.addProperty("totJobs", matches.size());
        data.addProperty("otherCount", other);
        JsonArray keywords = new JsonArray();
        titles.forEach(keywords::add);
        data.add("titles", keywords);
        JsonObject reply = Reply.ok(matches.isEmpty() ? "No job matches your job preference yet." : matches.size() + " jobs match your job preference.");
        reply.addProperty("apiName", "matchedJobs");
        reply.add("data", data);
        return reply;
    }

    /** The deck's decisions: comma-separated job ids, an applied one maybe with "_<suffix>"; ids of no job are skipped. */
    JsonObject sync(Request request) {
        JsonObject refused = server.refuseUnlessSignedIn(request);
        if (refused != null) {
            return refused;
        }
        String user = request.param("user_id");
        for (String id : known(request.param("applyJobIds"))) {
            if (!applied(user).containsKey(id.split("_")[0])) {
                addApplication(user, id.split("_")[0]);
            }
        }
        Store.of(store.discarded, user).addAll(known(request.param("discardJobIds")));
        Store.of(store.saved, user).addAll(known(request.param("saveJobIds")));
        return Reply.ok("Your decisions are saved.");
    }

    /** The comma-separated ids that name a job the server has. */
    private List<String> known(String ids) {
        List<String> known = split(ids, ",");
        known.removeIf(id -> find(id.split("_")[0]) == null);
        return known;
    }

    private static boolean matches(String value, String wanted) {
        List<String> ids = split(wanted, ":");
        return ids.isEmpty() || ids.contains(value);
    }

    /**
     * The jobs with the keyword (any of its comma-separated keywords, blank ones skipped; an empty
     * keyword matches every job) in their title, company or skills that pass every filter (a job for
     * any gender passes a gender filter), featured ones only for the action "featured-jobs"; the
     * facet groups count the values of the jobs found.
     */
    JsonObject search(Request request) throws UnsupportedEncodingException {
        String userId = user(request);
        String keyword = URLDecoder.decode(request.param("kw") == null ? "" : request.param("kw"), "UTF-8").toLowerCase(Locale.ROOT).trim();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject job : store.jobs) {
            JsonObject company = store.company(s(job, "company_id"));
            String text = (s(job, "title") + " " + s(company, "company_name") + " " + s(job, "skillNiceToHave")).toLowerCase(Locale.ROOT);
            boolean ok = (keyword.isEmpty() || Arrays.stream(keyword.split(",")).anyMatch(word -> !word.trim().isEmpty() && text.contains(word.trim())))
                    && (!"featured-jobs".equals(request.param("action")) || job.get("featured").getAsBoolean());
            for (Map.Entry<String, String> filter : FILTERS.entrySet()) {
                String wanted = request.param(filter.getKey());
                ok &= matches(s(job, filter.getValue()), wanted)
                        || filter.getKey().equals("gender") && s(job, "gender_id").equals("789")
                        || filter.getKey().equals("company") && matches(s(company, "company_name"), wanted);
            }
            if (ok) {
                found.add(job(job, userId));
            }
        }
        JsonObject response = Reply.ok(found.isEmpty() ? "No job matches your search. Try other keywords." : found.size() + " jobs found.");
        response.addProperty("apiName", "jobSearch");
        JsonObject data = new JsonObject();
        data.add("jobs", page(found, request));
        data.addProperty("totJobs", found.size());
        data.add("facetsList", facets(found, request));
        response.add("data", data);
        JsonObject reply = new JsonObject();
        reply.add("response", response);
        return reply;
    }

    /**
     * The facet groups, titled in the request's language where a group has a title in it, each with
     * the values of the jobs found, their counts and which are chosen. The heartbeat, sign-in,
     * sign-up and the home's facets count all the jobs at the time of the request.
     */
    JsonArray facets(List<JsonObject> found, Request request) {
        JsonArray groups = new JsonArray();
        for (JsonElement element : store.facets) {
            JsonObject group = element.getAsJsonObject().deepCopy();
            if (group.has("title_" + request.param("lang"))) {
                group.add("title", group.get("title_" + request.param("lang")));
            }
            String key = s(group, "key");
            if (FILTERS.containsKey(key)) {
                Map<String, JsonObject> facets = new LinkedHashMap<>();
                for (JsonObject job : found) {
                    String id = s(job, FILTERS.get(key));
                    JsonObject facet = facets.computeIfAbsent(id, k -> new JsonObject());
                    facet.addProperty("id", id);
                    facet.addProperty("label", LABELS.containsKey(key) ? s(job, LABELS.get(key)) : cityName(id));
                    facet.addProperty("count", String.valueOf(facet.has("count") ? facet.get("count").getAsInt() + 1 : 1));
                    facet.addProperty("isSelected", request != null && split(request.param(key), ":").contains(id) ? "Y" : "N");
                    facet.addProperty("parent_key", key);
                }
                JsonArray list = new JsonArray();
                facets.values().forEach(list::add);
                group.add("facets", list);
            }
            groups.add(group);
        }
        return groups;
    }

    private String cityName(String id) {
        for (JsonObject city : store.lookups.get("cities")) {
            if (s(city, "id").equals(id)) {
                return s(city, "name");
            }
        }
        return id;
    }

    /** A job by the id after the path, or by encrypted_job_id (a deep link). */
    JsonObject detail(Request request) {
        JsonObject job = find(request.tail.isEmpty() ? request.param("encrypted_job_id") : request.tail);
        if (job == null) {
            return Reply.error("2", "This job is no longer available.");
        }
        JsonObject reply = Reply.ok("Job details");
        reply.add("data", job(job, user(request)));
        return reply;
    }

    /** At a job fair: applies for job_id; without one (a company's booth), drops the CV with that company. */
    JsonObject apply(Request request) {
        JsonObject refused = server.refuseUnlessSignedIn(request);
        if (refused != null) {
            return refused;
        }
        String user = request.param("user_id");
        String jid = request.param("job_id");
        if (jid == null) {
            Store.of(store.cvDrops, user).add(request.param("jobFairID") + ":" + request.param("company_id"));
            return Reply.ok("Your CV is dropped with the company.");
        }
        JsonObject job = find(jid);
        if (job == null) {
            return Reply.error("2", "This job is no longer available.");
        }
        if (applied(user).containsKey(s(job, "jid"))) {
            return Reply.error("2", "You have already applied for this job.");
        }
        addApplication(user, s(job, "jid"));
        return Reply.ok("Your application has been sent.");
    }

    JsonObject save(Request request) {
        JsonObject refused = server.refuseUnlessSignedIn(request);
        JsonObject job = find(request.param("job_id") != null ? request.param("job_id") : request.param("encrypted_job_id"));
        if (refused != null || job == null) {
            return refused != null ? refused : Reply.error("2", "This job is no longer available.");
        }
        String user = request.param("user_id");
        Store.of(store.saved, user).add(s(job, "jid"));
        return Reply.ok("The job is saved.");
    }

    JsonObject unsave(Request request) {
        JsonObject refused = server.refuseUnlessSignedIn(request);
        if (refused != null) {
            return refused;
        }
        String user = request.param("user_id");
        Store.of(store.saved, user).remove(request.tail);
        return Reply.ok("The job is removed from your saved jobs.");
    }

    /** A My Jobs list (the applications without a set of ids), the latest decision first. */
    private JsonObject list(Request request, String apiName, Map<String, Set<String>> lists, String empty) {
        JsonObject refused = server.refuseUnlessSignedIn(request);
        if (refused != null) {
            return refused;
        }
        String user = request.param("user_id");
        List<String> jids = new ArrayList<>(lists == null ? applied(user).keySet() : Store.of(lists, user));
        Collections.reverse(jids);
        List<JsonObject> jobs = new ArrayList<>();
        for (String jid : jids) {
            if (find(jid) != null) {
                jobs.add(job(find(jid), user));
            }
        }
        JsonObject data = new JsonObject();
        data.add("jobs", page(jobs, request));
        data.addProperty("totJobs", jobs.size());
        JsonObject reply = Reply.ok(jobs.isEmpty() ? empty : "");
        reply.addProperty("apiName", apiName);
        reply.add("data", data);
        return reply;
    }

    /** The job preference as the form reads it: the experience by its name, the cities with theirs. */
    JsonObject preference(Request request) {
        JsonObject refused = server.refuseUnlessSignedIn(request);
        if (refused != null) {
            return refused;
        }
        String user = request.param("user_id");
        JsonObject posted = store.preferences.getOrDefault(user, new JsonObject());
        String emptyList = Base64.getEncoder().encodeToString("[]".getBytes(StandardCharsets.UTF_8));
        JsonObject data = new JsonObject();
        data.addProperty("have_exp", posted.has("have_exp") ? s(posted, "have_exp") : "N");
        data.addProperty("experience", dictionaryName(s(posted, "experience")));
        data.addProperty("expSal", s(posted, "expSal"));
        data.addProperty("curSal", s(posted, "curSal"));
        data.addProperty("careerLevel_id", s(posted, "desire_careerLevel"));
        for (String key : new String[] {"category_id", "industry_id", "degreeLevel_id"}) {
            data.addProperty(key, s(posted, key));
        }
        data.addProperty("jobTitle", posted.has("desire_jobTitle") ? s(posted, "desire_jobTitle").trim() : emptyList);
        data.addProperty("skills", posted.has("skills") ? s(posted, "skills").trim() : emptyList);
        JsonArray cities = new JsonArray();
        for (String id : split(s(posted, "desire_city"), "##")) {
            JsonObject city = new JsonObject();
            city.addProperty("city_id", id);
            city.addProperty("city", cityName(id));
            cities.add(city);
        }
        data.add("cities", cities);
        JsonObject reply = Reply.ok("Job preference");
        reply.add("data", data);
        return reply;
    }

    private String dictionaryName(String id) {
        for (JsonObject row : store.lookups.get("dataDictionary")) {
            if (s(row, "id").equals(id)) {
                return s(row, "name");
            }
        }
        return "";
    }

    /** Keeps the posted preference; the user is no longer asked for it at start. */
    JsonObject savePreference(Request request) {
        JsonObject refused = server.refuseUnlessSignedIn(request);
        if (refused != null) {
            return refused;
        }
        String user = request.param("user_id");
        JsonObject preference = new JsonObject();
        for (String key : Arrays.asList("desire_jobTitle", "desire_careerLevel", "desire_city", "have_exp", "experience", "expSal", "curSal", "category_id", "industry_id", "skills")) {
            preference.addProperty(key, request.param(key) == null ? "" : request.param(key));
        }
        store.preferences.put(user, preference);
        JsonObject basic = store.users.get(user).getAsJsonObject("basic");
        if (basic != null) {
            basic.addProperty("showJobPref", "N");
            basic.addProperty("curSal", s(preference, "curSal"));
        }
        return Reply.ok("Your job preference is saved.");
    }
}
