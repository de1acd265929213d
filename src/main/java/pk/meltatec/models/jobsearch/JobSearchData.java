/*
 * Holds job search results: the matched jobs, their total and the facet groups. It differs from
 * JobList by adding "facetsList". All three getters return null when their keys are absent.
 */
package pk.meltatec.models.jobsearch;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import pk.meltatec.models.facet.FacetGroup;
import pk.meltatec.models.jobs2.JobItem;

@SuppressWarnings("unused")
public class JobSearchData {

    @SerializedName("jobs") private List<JobItem> jobs;
    @SerializedName("totJobs") private Integer totJobs;
    @SerializedName("facetsList") private List<FacetGroup> facetsList;

    public List<FacetGroup> getFacetsList() {
        return facetsList;
    }

    public List<JobItem> getJobs() {
        return jobs;
    }

    public Integer getTotJobs() {
        return totJobs;
    }
}
