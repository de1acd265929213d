/*
 * Top-level jobs reply: a msg string plus a JobsData payload, each null if its JSON key is
 * missing.
 */
package pk.meltatec.models.jobs3;

import com.google.gson.annotations.SerializedName;

public class JobsResponse {

    @SerializedName("msg")
    private String msg;

    @SerializedName("data")
    private JobsData data;

    public String getMsg() {
        return msg;
    }

    public JobsData getData() {
        return data;
    }
}
