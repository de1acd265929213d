/*
 * Holds a search reply's status code, API name, message and JobSearchData block. In JSON it sits
 * under the "response" key of JobSearchWrapper, so it is reached through that wrapper.
 */
package pk.meltatec.models.jobsearch;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class JobSearchResponse {

    @SerializedName("code") private String code;
    @SerializedName("apiName") private String apiName;
    @SerializedName("data") private JobSearchData data;
    @SerializedName("msg") private String msg;

    public String getCode() {
        return code;
    }

    public String getApiName() {
        return apiName;
    }

    public JobSearchData getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }
}
