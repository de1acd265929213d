/*
 * Holds a reply listing Experience entries from "data", exposed through getJobs. It also carries a
 * "msg" string, a "canApply" string and a SeekerExperience read from "seekerExpLast".
 */
package pk.meltatec.models.seekerexp;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import pk.meltatec.models.skills.Experience;

public class SeekerExpResponse {
    @SerializedName("msg")
    private String message;

    @SerializedName("canApply")
    private String canApply;

    /**
     * No default, so getJobs returns null when "data" is absent.
     */
    @SerializedName("data")
    private List<Experience> jobs;

    @SerializedName("seekerExpLast")
    private SeekerExperience seekerExpLast;

    public SeekerExperience getSeekerExpLast() {
        return seekerExpLast;
    }

    public String getCanApply() {
        return canApply;
    }

    public String getMessage() {
        return message;
    }

    public List<Experience> getJobs() {
        return jobs;
    }
}
