package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Replacement server (stubs/server): applying for a job. A job's questions come from
 * data/questions.json (by jid); an application keeps the user's answers under the questions' ids,
 * and is refused while a required question is unanswered or when the user applied before.
 */
public class ApplyHandler {

    private final ApiServer server;

    public ApplyHandler(ApiServer server) {
        this.server = server;
        server.route("rest_jobQuestions", this::questions);
        server.route("rest_applyJob", this::apply);
    }


    private JsonObject questionSet(String jobId) {
        for (JsonElement set : server.store.questions) {
            if (set.getAsJsonObject().get("jid").getAsString().equals(jobId)) {
                return set.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject questions(Request request) {
        JsonObject refused = server.refuseUnlessSignedIn(request);
        if (refused != null) {
            return refused;
        }
        JsonObject set = questionSet(request.param("jid"));
        JsonObject data = new JsonObject();
        data.addProperty("heading", set == null ? "" : set.get("heading").getAsString());
        data.addProperty("subHeading", set == null ? "" : set.get("subHeading").getAsString());
        data.add("jobQues", set == null ? new JsonArray() : set.get("jobQues"));
        JsonObject reply = Reply.ok("");
        reply.addProperty("apiName", "jobques");
        reply.add("data", data);
        return reply;
    }

    JsonObject apply(Request request) {
        JsonObject refused = server.refuseUnlessSignedIn(request);
        if (refused != null) {
            return refused;
        }
        String userId = request.param("user_id");
        String jobId = request.param("job_id");
        if (jobId == null || jobId.isEmpty()) {
            return Reply.error("2", "No job to apply for.");
        }
        if (server.store.jobs.stream().noneMatch(job -> job.get("jid").getAsString().equals(jobId))) {
            return Reply.error("2", "This job is no longer available.");
        }
        for (JsonObject application : server.store.applications) {
            if (application.get("user_id").getAsString().equals(userId) && application.get("job_id").getAsString().equals(jobId)) {
                return Reply.error("2", "You have already applied for this job.");
            }
        }
        JsonObject set = questionSet(jobId);
        if (set != null) {
            for (JsonElement question : set.getAsJsonArray("jobQues")) {
                JsonObject q = question.getAsJsonObject();
                String answer = request.param(q.get("questionId").getAsString());
                if (q.get("isRequired").getAsBoolean() && (answer == null || answer.isEmpty())) {
                    return Reply.error("2", q.get("errMsg").getAsString());
                }
            }
        }
        JsonObject application = new JsonObject();
        application.addProperty("user_id", userId);
        application.addProperty("job_id", jobId);
        application.addProperty("appliedOn", Store.today());
        JsonObject answers = new JsonObject();
        for (Map.Entry<String, JsonElement> field : request.body.entrySet()) {
            if (!field.getKey().matches("appKey|appId|lang|user_id|job_id")) {
                answers.add(field.getKey(), field.getValue());
            }
        }
        application.add("answers", answers);
        server.store.applications.add(application);

        JsonObject reply = Reply.ok("Your application has been sent.");
        reply.addProperty("apiName", "applyJob");
        return reply;
    }
}
