/*
 * Holds one website link of a resume. The three fields are public and also read by getters, with
 * no setters and no null guards.
 */
package pk.meltatec.models.skills;

import com.google.gson.annotations.SerializedName;

public class Website {

    @SerializedName("websiteId")
    public String websiteId;

    @SerializedName("websiteTitle")
    public String websiteTitle;

    @SerializedName("websiteUrl")
    public String websiteUrl;

    public String getWebsiteId() {
        return websiteId;
    }

    public String getWebsiteUrl() {
        return websiteUrl;
    }

    public String getWebsiteTitle() {
        return websiteTitle;
    }
}
