/*
 * Holds the inner "response" object of a project detail reply: a "msg" string and a Project parsed
 * from "projectDetail". Either may be null when its key is absent.
 */
package pk.meltatec.models.projectdetail;

import com.google.gson.annotations.SerializedName;

import pk.meltatec.models.skills.Project;

public class ProjectDetailResponse {
    @SerializedName("msg")
    private String message;

    @SerializedName("projectDetail")
    private Project projectDetail;

    public String getMessage() {
        return message;
    }

    public Project getProjectDetail() {
        return projectDetail;
    }
}
