/*
 * Both the total and the status code arrive as strings, so a caller must parse totalGoing itself
 * before using it as a number.
 */
package pk.meltatec.models.rsvp;

import com.google.gson.annotations.SerializedName;

/**
 * Response model for the total going count.
 */
public class GoingCountResponse {

    @SerializedName("totalGoing")
    private String totalGoing;

    @SerializedName("code")
    private String code;

    public String getTotalGoing() {
        return totalGoing;
    }

    public String getCode() {
        return code;
    }
}
