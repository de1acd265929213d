package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Replacement server (stubs/server): the events and companies routes. The upcoming events; an event
 * with the user's RSVP, its going count and its exhibitors; RSVP and check-in; a company's
 * profile with its openings and events, and following it.
 */
public class EventsHandler {

    private final ApiServer server;
    private final Store store;

    public EventsHandler(ApiServer server) {
        this.server = server;
        this.store = server.store;
        server.route("rest_events", this::events);
        server.route("rest_event_going", this::going);
        server.route("rest_company_detail", this::company);
        server.route("rest_job_fair_company_detail", this::company);
        server.route("rest_follow_company", r -> follow(r, true));
        server.route("rest_follow_company_job_fair", r -> follow(r, true));
        server.route("rest_un_follow_company", r -> follow(r, false));
        server.route("rest_un_follow_company_job_fair", r -> follow(r, false));
    }

    private static String s(JsonObject object, String key) {
        return object.has(key) ? object.get(key).getAsString() : "";
    }

    private String user(Request request) {
        String id = request.param("user_id");
        return id != null && store.users.containsKey(id) ? id : null;
    }

    /** The event as the app reads it, without the seed's list of exhibitors. */
    private static JsonObject event(JsonObject seed) {
        JsonObject event = seed.deepCopy();
        event.remove("exhibitors");
        return event;
    }

    private JsonObject find(String id) {
        for (JsonObject event : store.events) {
            if (s(event, "event_id").equals(id)) {
                return event;
            }
        }
        return null;
    }

    private int goingCount(String eventId) {
        int count = 0;
        for (Set<String> events : store.going.values()) {
            count += events.contains(eventId) ? 1 : 0;
        }
        return count;
    }

    /** A page of the upcoming events (no id after the path), or one event's detail. */
    JsonObject events(Request request) {
        if (!request.tail.isEmpty()) {
            return detail(request);
        }
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        List<JsonObject> upcoming = new ArrayList<>();
        for (JsonObject event : store.events) {
            if (s(event, "start_date_time").compareTo(today) >= 0) {
                upcoming.add(event);
            }
        }
        upcoming.sort((a, b) -> s(a, "start_date_time").compareTo(s(b, "start_date_time")));
        // a page of ten from the offset "start"; totEvents counts them all
        int start = request.param("start") == null ? 0 : Integer.parseInt(request.param("start"));
        JsonArray events = new JsonArray();
        upcoming.subList(Math.min(start, upcoming.size()), Math.min(start + 10, upcoming.size())).forEach(event -> events.add(event(event)));
        JsonObject data = new JsonObject();
        data.add("events", events);
        data.addProperty("totEvents", String.valueOf(upcoming.size()));
        JsonObject reply = Reply.ok(upcoming.isEmpty() ? "No events are coming up. Please check again later." : "Upcoming events");
        reply.add("data", data);
        return reply;
    }

    private JsonObject detail(Request request) {
        JsonObject seed = find(request.tail);
        if (seed == null) {
            return Reply.error("6", "This event is not found.");
        }
        String user = user(request);
        JsonObject event = event(seed);
        event.addProperty("is_going", user != null && Store.of(store.going, user).contains(request.tail) ? "Y" : "N");
        event.addProperty("totalGoing", String.valueOf(goingCount(request.tail)));
        JsonArray companies = new JsonArray();
        for (JsonElement id : seed.getAsJsonArray("exhibitors")) {
            JsonObject company = store.company(id.getAsString()).deepCopy();
            for (String key : new String[] {"description", "country_id", "city_id"}) {
                company.remove(key);
            }
            company.addProperty("totJobs", String.valueOf(jobsOf(id.getAsString()).size()));
            companies.add(company);
        }
        JsonObject data = new JsonObject();
        data.add("eventDetail", event);
        data.add("compData", companies);
        JsonObject reply = Reply.ok("Event details");
        reply.add("data", data);
        return reply;
    }

    /** RSVP ("is_going" Y or N), or a check-in ("going_status" checkedin) that leaves the RSVP as it is. */
    JsonObject going(Request request) {
        JsonObject refused = server.refuseUnlessSignedIn(request);
        if (refused != null) {
            return refused;
        }
        String user = request.param("user_id");
        String eventId = request.param("event_id");
        if (find(eventId) == null) {
            return Reply.error("6", "This event is not found.");
        }
        String msg;
        if ("checkedin".equals(request.param("going_status"))) {
            Store.of(store.checkedIn, user).add(eventId);
            msg = "You are checked in.";
        } else if ("Y".equals(request.param("is_going"))) {
            Store.of(store.going, user).add(eventId);
            msg = "See you there!";
        } else {
            Store.of(store.going, user).remove(eventId);
            msg = "You are no longer going.";
        }
        JsonObject reply = Reply.ok(msg);
        reply.addProperty("totalGoing", String.valueOf(goingCount(eventId)));
        return reply;
    }

    private List<JsonObject> jobsOf(String companyId) {
        List<JsonObject> jobs = new ArrayList<>();
        for (JsonObject job : store.jobs) {
            if (s(job, "company_id").equals(companyId)) {
                jobs.add(job);
            }
        }
        return jobs;
    }

    /** A company's profile: whether the user follows it and (at a job fair, jobFairID) has dropped a CV with it, its openings and events. */
    JsonObject company(Request request) {
        String companyId = request.param("company_id");
        JsonObject seed = store.company(companyId);
        if (seed == null) {
            return Reply.error("2", "This company is not found.");
        }
        String user = user(request);
        JsonObject info = seed.deepCopy();
        info.addProperty("is_followed", user != null && Store.of(store.follows, user).contains(companyId) ? "Y" : "N");
        info.addProperty("is_applied_default", user != null && Store.of(store.cvDrops, user).contains(request.param("jobFairID") + ":" + companyId) ? "Y" : "N");
        JsonArray jobs = new JsonArray();
        for (JsonObject job : jobsOf(companyId)) {
            JsonObject row = new JsonObject();
            for (String key : new String[] {"jid", "title", "city", "displayDate"}) {
                row.add(key, job.get(key));
            }
            row.add("company_name", seed.get("company_name"));
            jobs.add(row);
        }
        JsonArray events = new JsonArray();
        for (JsonObject event : store.events) {
            for (JsonElement exhibitor : event.getAsJsonArray("exhibitors")) {
                if (exhibitor.getAsString().equals(companyId)) {
                    events.add(event(event));
                }
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("compJobsTotal", jobs.size());
        data.addProperty("totalEvents", events.size());
        data.add("companyInfo", info);
        data.add("compJobs", jobs);
        data.add("eventList", events);
        JsonObject reply = Reply.ok("Company profile");
        reply.add("data", data);
        return reply;
    }

    /** Follows or unfollows company_id; the reply's code and msg are in "response", as the app's model reads them. */
    JsonObject follow(Request request, boolean follow) {
        JsonObject response = server.refuseUnlessSignedIn(request);
        if (response == null) {
            Set<String> follows = Store.of(store.follows, request.param("user_id"));
            if (follow) {
                follows.add(request.param("company_id"));
                response = Reply.ok("You are following the company.");
            } else {
                follows.remove(request.param("company_id"));
                response = Reply.ok("You are no longer following the company.");
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("response", response);
        return reply;
    }
}
