/*
 * Holds the "data" block of a company detail reply: job and event totals, the company's info, its
 * jobs and its events. The getters treat missing values differently, so check each one before
 * relying on a non-null result.
 */
package pk.meltatec.models.companydetail;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import pk.meltatec.models.ShowEventsModel.Event;

@SuppressWarnings("unused")
public class EventsData {

    @SerializedName("compJobsTotal") private Integer compJobsTotal;
    @SerializedName("totalEvents") private Integer totalEvents;
    @SerializedName("companyInfo") private CompanyInfo companyInfo;
    @SerializedName("compJobs") private List<CompanyJob> compJobs;
    @SerializedName("eventList") private List<Event> eventList;

    /**
     * A missing total reads as 0, so callers can add or compare it without unboxing null.
     */
    public Integer getTotalEvents() {
        return totalEvents == null ? 0 : totalEvents;
    }

    public Integer getCompJobsTotal() {
        return compJobsTotal == null ? 0 : compJobsTotal;
    }

    /**
     * Unlike getCompJobs, this returns null when "eventList" is absent.
     */
    public List<Event> getEventList() {
        return eventList;
    }

    /**
     * Stores a new empty list on the first call when "compJobs" was absent, so later calls return
     * that same instance.
     */
    public List<CompanyJob> getCompJobs() {
        if (compJobs == null) compJobs = new ArrayList<>();
        return compJobs;
    }

    public CompanyInfo getCompanyInfo() {
        return companyInfo;
    }
}
