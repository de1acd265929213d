package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Replacement server (stubs/server): the user's feedback. Help-and-feedback messages are kept with
 * their type; a matched job's "not relevant" reasons (joined with "##" by the app) per user and job;
 * a request for a call from the premium team, kept with its time.
 */
public class FeedbackHandler {

    private final ApiServer server;

    public FeedbackHandler(ApiServer server) {
        this.server = server;
        server.route("rest_match_job_feedback", this::matchJobFeedback);
        server.route("rest_feedback", this::feedback);
        server.route("rest_schedule_call", this::scheduleCall);
    }

    JsonObject scheduleCall(Request request) {
        JsonObject refused = server.refuseUnlessSignedIn(request);
        if (refused != null) {
            return refused;
        }
        JsonObject call = new JsonObject();
        call.addProperty("user_id", request.param("user_id"));
        call.addProperty("requested", Store.now());
        server.store.callRequests.add(call);
        return Reply.ok("Thank you. Our team will call you soon.");
    }

    JsonObject feedback(Request request) {
        JsonObject refused = server.refuseUnlessSignedIn(request);
        if (refused != null) {
            return refused;
        }
        String type = request.param("feedBackType");
        String content = request.param("feedBackContent");
        if (type == null || type.isEmpty() || content == null || content.trim().isEmpty()) {
            return Reply.error("2", "Please choose a feedback type and write your feedback.");
        }
        JsonObject feedback = new JsonObject();
        feedback.addProperty("user_id", request.param("user_id"));
        feedback.addProperty("feedBackType", type);
        feedback.addProperty("feedBackContent", content);
        server.store.feedback.add(feedback);
        return Reply.ok("Thank you for your feedback.");
    }

    JsonObject matchJobFeedback(Request request) {
        JsonObject refused = server.refuseUnlessSignedIn(request);
        if (refused != null) {
            return refused;
        }
        String userId = request.param("user_id");
        String jobId = request.param("jid");
        String text = request.param("feedbacktext");
        if (jobId == null || jobId.isEmpty() || text == null || text.isEmpty()) {
            return Reply.error("2", "Please choose at least one reason.");
        }
        JsonObject feedback = new JsonObject();
        feedback.addProperty("user_id", userId);
        feedback.addProperty("jid", jobId);
        JsonArray reasons = new JsonArray();
        for (String reason : text.split("##")) {
            reasons.add(reason);
        }
        feedback.add("reasons", reasons);
        server.store.jobFeedback.add(feedback);

        return Reply.ok("Thank you for your feedback.");
    }
}
