/*
 * Top-level job list reply: "data" holds the JobList alongside the API name and message, and
 * getData returns null when "data" is missing.
 */
package pk.meltatec.models.jobs2;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class JobListResponse {

    @SerializedName("data") private JobList data;
    @SerializedName("apiName") private String apiName;
    @SerializedName("msg") private String msg;

    public JobList getData() {
        return data;
    }

    public String getApiName() {
        return apiName;
    }

    public String getMsg() {
        return msg;
    }
}
