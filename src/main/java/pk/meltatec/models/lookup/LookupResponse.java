/*
 * Wraps a reply whose "data" key is parsed as a JobPosting, and getData returns null when that key
 * is absent.
 */
package pk.meltatec.models.lookup;

import com.google.gson.annotations.SerializedName;

import pk.meltatec.models.jobs3.JobPosting;

public class LookupResponse {

    @SerializedName("data") private JobPosting data;

    public JobPosting getData() {
        return data;
    }

}
