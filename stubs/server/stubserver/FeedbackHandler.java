package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Stand-in server (stubs/server): the user's feedback. A matched job's "not relevant" reasons
 * (joined with "##" by the app) are kept per user and job.
 */
public class FeedbackHandler {

    private final ApiServer server;

    public FeedbackHandler(ApiServer server) {
        this.server = server;
        server.route("rest_match_job_feedback", this::matchJobFeedback);
    }

    JsonObject matchJobFeedback(Request request) {
        if (!server.fromApp(request)) {
            return Reply.error("1", "Unknown application");
        }
        String userId = request.param("user_id");
        if (userId == null || !server.store.users.containsKey(userId)) {
            return Reply.error("51", "Your session has ended. Please sign in again.");
        }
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
