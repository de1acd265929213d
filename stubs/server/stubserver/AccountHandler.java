package stubserver;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;

/**
 * Replacement server (stubs/server): accounts. Sign-up, sign-in (email and password, or a Facebook,
 * Google or Mobile Connect id linked to an account), password reset, sign-out and the push id. A
 * user (Store.users) keeps beside its "basic" profile its "email", "password", session "token",
 * linked "fbId", "gPlusId" and "mConnectId", "gcmId", the time of its last "passwordReset", and
 * whether the app is to ask it for a rating ("isRatingPending", for "ratingPendingSince" seconds).
 * The sign-in and sign-up replies carry what LoginActivityMain stores: the profile, the session
 * token and account, the facet groups, the popups and the share template. MainLandingActivity's
 * facet groups are here too.
 */
public class AccountHandler {

    private final ApiServer server;

    public AccountHandler(ApiServer server) {
        this.server = server;
        server.route("rest_login", this::login);
        server.route("rest_register", this::register);
        server.route("rest_forgot_password", this::forgotPassword);
        server.route("rest_logout", this::logout);
        server.route("rest_seekers_devicegcm", this::deviceGcm);
        server.route("rest_get_facets", this::facets);
    }

    JsonObject login(Request request) {
        if (!server.fromApp(request)) {
            return Reply.error("1", "Unknown application");
        }
        String socialKey = request.param("fb_id") != null ? "fbId" : request.param("gPlusId") != null ? "gPlusId" : null;
        String idToken = request.param("id_token");
        JsonObject user;
        if (socialKey != null) {
            String socialId = request.param(socialKey.equals("fbId") ? "fb_id" : "gPlusId");
            user = find(socialKey, socialId);
            if (user == null && request.param("rz_email") != null) {
                // the linking dialog: the typed account's credentials link the social id to it
                user = withPassword(request.param("rz_email"), request.param("password"));
                if (user == null) {
                    return Reply.error("5", "Invalid email or password.");
                }
                user.addProperty(socialKey, socialId);
            } else if (user == null) {
                return find("email", request.param("email")) != null
                        ? Reply.error("4", "An account uses this email. Sign in to link it.")
                        : Reply.error("3", "No account is linked to this sign-in. Sign in to link one, or sign up.");
            }
        } else if (idToken != null && request.param("email") == null) {
            user = find("mConnectId", idToken);
            if (user == null) {
                return Reply.error("6", "No account is linked to Mobile Connect. Sign in to link one, or sign up.");
            }
        } else {
            user = withPassword(request.param("email"), request.param("password"));
            if (user == null) {
                return Reply.error("2", "Invalid email or password.");
            }
            if (idToken != null) {
                user.addProperty("mConnectId", idToken);
            }
        }
        return signedIn(user, "login", request);
    }

    JsonObject register(Request request) {
        if (!server.fromApp(request)) {
            return Reply.error("1", "Unknown application");
        }
        String email = request.param("email");
        if (empty(request.param("firstname")) || empty(email) || empty(request.param("password"))) {
            return Reply.error("2", "First name, email and password are required.");
        }
        if (find("email", email) != null) {
            return Reply.error("2", "An account already uses this email.");
        }
        JsonObject user = new JsonObject();
        int next = 1001;
        while (server.store.users.containsKey(String.valueOf(next))) {
            next++;
        }
        String userId = String.valueOf(next);
        user.addProperty("email", email);
        user.addProperty("password", request.param("password"));
        for (String[] link : new String[][] {{"fb_id", "fbId"}, {"gPlusId", "gPlusId"}, {"id_token", "mConnectId"}}) {
            if (!empty(request.param(link[0]))) {
                user.addProperty(link[1], request.param(link[0]));
            }
        }
        JsonObject basic = new JsonObject();
        basic.addProperty("firstname", request.param("firstname"));
        basic.addProperty("lastname", empty(request.param("lastname")) ? "" : request.param("lastname"));
        basic.addProperty("photo", empty(request.param("photo")) ? "" : request.param("photo"));
        for (String key : new String[] {"country", "city", "mobile", "jobTitle", "jobCompany", "curSal", "have_exp"}) {
            basic.addProperty(key, "");
        }
        basic.addProperty("isPriority", "N");
        basic.addProperty("canApply", "N");
        basic.addProperty("showJobPref", "N");
        user.add("basic", basic);
        server.store.users.put(userId, user);
        return signedIn(user, "register", request);
    }

    JsonObject forgotPassword(Request request) {
        JsonObject user = find("email", request.param("email"));
        if (user == null) {
            return Reply.error("2", "No account uses this email.");
        }
        user.addProperty("passwordReset", Store.now());
        return Reply.ok("A link to reset your password has been sent to " + request.param("email") + ".");
    }

    JsonObject logout(Request request) {
        JsonObject user = server.store.users.get(request.param("user_id"));
        if (user != null) {
            user.remove("token");
        }
        return Reply.ok("Signed out");
    }

    JsonObject deviceGcm(Request request) {
        JsonObject user = server.store.users.get(request.param("user_id"));
        if (user != null) {
            user.addProperty("gcmId", request.param("gcmId"));
        }
        return Reply.ok("Device registered");
    }

    JsonObject facets(Request request) {
        JsonObject reply = Reply.ok("Facets");
        reply.add("facetsList", server.jobs.facets(server.store.jobs, request));
        return reply;
    }

    /** A new session for the user and the reply that signs the app in. */
    private JsonObject signedIn(JsonObject user, String apiName, Request request) {
        String token = UUID.randomUUID().toString();
        user.addProperty("token", token);
        JsonObject account = new JsonObject();
        account.addProperty("account_id", idOf(user));
        account.add("account_email", user.get("email"));
        JsonObject userInfo = new JsonObject();
        userInfo.add("basic", user.get("basic"));
        for (String rating : new String[] {"isRatingPending", "ratingPendingSince"}) {
            userInfo.add(rating, user.get(rating));
        }
        JsonObject data = new JsonObject();
        data.add("userInfo", userInfo);
        data.addProperty("token", token);
        data.add("account", account);
        data.add("facetsList", server.jobs.facets(server.store.jobs, request));
        data.add("alertInfo", server.store.app.get("popups"));
        data.add("share_job_template", server.store.app.get("share_job_template"));
        JsonObject reply = Reply.ok("Welcome");
        reply.addProperty("apiName", apiName);
        reply.addProperty("user_id", idOf(user));
        reply.add("data", data);
        return reply;
    }

    private String idOf(JsonObject user) {
        for (Map.Entry<String, JsonObject> entry : server.store.users.entrySet()) {
            if (entry.getValue() == user) {
                return entry.getKey();
            }
        }
        return null;
    }

    private JsonObject withPassword(String email, String password) {
        JsonObject user = find("email", email);
        return user != null && user.get("password").getAsString().equals(password) ? user : null;
    }

    private JsonObject find(String key, String value) {
        for (Map.Entry<String, JsonObject> user : server.store.users.entrySet()) {
            if (value != null && user.getValue().has(key) && user.getValue().get(key).getAsString().equalsIgnoreCase(value)) {
                return user.getValue();
            }
        }
        return null;
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }
}
