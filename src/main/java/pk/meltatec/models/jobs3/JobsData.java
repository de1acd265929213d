/*
 * Middle layer of the jobs reply: the list of JobPosting items, a boxed otherCount that stays null
 * when its key is absent, and a list of title strings.
 */
package pk.meltatec.models.jobs3;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class JobsData {

    @SerializedName("jobs")
    private List<JobPosting> jobs;

    @SerializedName("otherCount")
    private Integer otherCount;

    @SerializedName("titles")
    private List<String> titles;

    public List<JobPosting> getJobs() {
        return jobs;
    }

    public Integer getOtherCount() {
        return otherCount;
    }

    public List<String> getTitles() {
        return titles;
    }
}
