/*
 * Status reply holding a code and a msg, both raw strings that are null when their keys are
 * missing.
 */
package pk.meltatec.models.status;

import com.google.gson.annotations.SerializedName;

public class StatusResponse {

    @SerializedName("code")
    private String code;

    @SerializedName("msg")
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
