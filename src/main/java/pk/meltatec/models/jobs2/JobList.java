/*
 * Holds a page of jobs: the "jobs" array of JobItem and the "totJobs" count. Either getter returns
 * null when its key is absent.
 */
package pk.meltatec.models.jobs2;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("unused")
public class JobList {

    @SerializedName("jobs") private List<JobItem> jobs;
    @SerializedName("totJobs") private Integer totJobs;

    public List<JobItem> getJobs() {
        return jobs;
    }

    public Integer getTotJobs() {
        return totJobs;
    }
}
