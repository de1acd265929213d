/*
 * Holds only the "code" and "msg" strings of a reply; both are null when the reply omits them.
 */
package pk.meltatec.models.statusresponse;

import com.google.gson.annotations.SerializedName;

public class StatusResponse {
    @SerializedName("code")
    private String code;

    @SerializedName("msg")
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
