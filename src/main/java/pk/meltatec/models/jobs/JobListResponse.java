/*
 * Holds a reply whose "data" array is parsed as Education entries and exposed through getJobs,
 * along with "msg" and "canApply" strings.
 */
package pk.meltatec.models.jobs;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import pk.meltatec.models.skills.Education;

public class JobListResponse {
    @SerializedName("msg")
    private String message;

    @SerializedName("canApply")
    private String canApply;

    /**
     * No default, so getJobs returns null when the reply has no "data" key.
     */
    @SerializedName("data")
    private List<Education> jobs;

    public String getMessage() {
        return message;
    }

    public List<Education> getJobs() {
        return jobs;
    }

    public String getCanApply() {
        return canApply;
    }
}
