/*
 * Holds one job entry as Gson parses it, and both JobList and JobSearchData use it for their
 * "jobs" arrays. Most fields start null and their getters return them unchanged. Three getters map
 * null to "", and several setters let callers change fields after parsing. A maintainer should
 * check which getter is null-safe before using its result.
 */
package pk.meltatec.models.jobs2;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class JobItem {

    @SerializedName("jid")
    private String jid;
    @SerializedName("applyBy")
    private String applyBy;
    @SerializedName("title")
    private String title;
    @SerializedName("city")
    private String city;
    @SerializedName("company")
    private String company;
    @SerializedName("companyId")
    private String companyId;
    @SerializedName("jobFairId")
    private String jobFairId;
    @SerializedName("companyLogo")
    private String companyLogo;
    @SerializedName("appliedOn")
    private String appliedOn;

    @SerializedName("created")
    private String created;
    @SerializedName("typeofJob")
    private String typeOfJob;
    @SerializedName("isViewed")
    private String isViewed;
    @SerializedName("employerStatus")
    private String employerStatus;

    /**
     * These three keys start as empty strings, so an absent key gives "" while the other fields
     * give null. None of them has an accessor here.
     */
    @SerializedName("externalLink")
    private String externalLink = "";
    @SerializedName("externalUrl")
    private String externalUrl = "";
    @SerializedName("msg")
    private String msg = "";

    /**
     * This returns null if the key was absent, because only the setter guards against null.
     */
    public String getIsViewed() {
        return isViewed;
    }
    /**
     * Stores "" for a null argument, so a value set here is never null: setIsViewed(null) followed
     * by getIsViewed() returns "".
     */
    public void setIsViewed(String isViewed) {
        if (isViewed != null)
            this.isViewed = isViewed;
        else
            this.isViewed = "";
    }

    public String getAppliedOn() {
        return appliedOn;
    }
    public void setAppliedOn(String appliedOn) {
        this.appliedOn = appliedOn;
    }

    public String getTypeOfJob() {
        return typeOfJob;
    }
    public void setTypeOfJob(String typeOfJob) {
        this.typeOfJob = typeOfJob;
    }

    public String getJid() {
        return jid;
    }
    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getApplyBy() {
        return applyBy;
    }

    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }

    public String getCity() {
        return city;
    }

    public String getCompany() {
        return company;
    }

    public String getCompanyLogo() {
        return companyLogo;
    }

    public String getCreated() {
        return created;
    }

    /**
     * Maps null to "", so callers can test isEmpty() directly. The setter stores null as given,
     * and this getter then hides it.
     */
    public String getJobFairId() {
        return jobFairId == null ? "" : jobFairId;
    }
    public void setJobFairId(String jobFairId) {
        this.jobFairId = jobFairId;
    }

    /**
     * Follows the same null-to-empty rule as getJobFairId, including after a setCompanyId(null).
     */
    public String getCompanyId() {
        return companyId == null ? "" : companyId;
    }
    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    /**
     * Maps null to "" here, while getApplyBy, getCity and the other plain getters can still return
     * null.
     */
    public String getEmployerStatus() {
        return employerStatus == null ? "" : employerStatus;
    }
}
