/*
 * Outer layer of a project detail reply; its only content is the "response" object, which is null
 * when absent.
 */
package pk.meltatec.models.projectdetail;

import com.google.gson.annotations.SerializedName;

public class ProjectDetailWrapper {
    @SerializedName("response")
    private ProjectDetailResponse response;

    public ProjectDetailResponse getResponse() {
        return response;
    }
}
