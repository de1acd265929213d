/*
 * Outer object of a search reply whose single key, "response", holds the JobSearchResponse, so
 * callers go through getResponse first.
 */
package pk.meltatec.models.jobsearch;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class JobSearchWrapper {

    @SerializedName("response") private JobSearchResponse response;

    public JobSearchResponse getResponse() {
        return response;
    }
}
