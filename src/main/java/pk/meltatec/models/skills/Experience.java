/*
 * Holds one work-experience entry of a resume as Gson parses it, with all fields Strings bound by
 * @SerializedName. Only getJobStart and getJobEnd replace null with an empty string; the other
 * getters can return null. Setters cover the title, dates, company, city and completion flag.
 */
package pk.meltatec.models.skills;

import com.google.gson.annotations.SerializedName;

public class Experience {

    @SerializedName("expID")
    private String expId;

    @SerializedName("jobTitle")
    private String jobTitle;

    @SerializedName("jobStart")
    private String jobStart;

    @SerializedName("jobEnd")
    private String jobEnd;

    @SerializedName("jobCompany")
    private String jobCompany;

    /**
     * The city arrives both as empCityId and as empCity under separate keys, and nothing here
     * keeps the two in step.
     */
    @SerializedName("empCityId")
    private String empCityId;

    @SerializedName("empCity")
    private String empCity;

    @SerializedName("empCountryId")
    private String empCountryId;

    @SerializedName("jobDetail")
    private String jobDetail;

    @SerializedName("companyLogo")
    private String companyLogo;

    @SerializedName("isComplete")
    private String isComplete;

    public String getCompanyLogo() {
        return companyLogo;
    }

    public void setEmpCity(String empCity) {
        this.empCity = empCity;
    }

    public String getExpId() {
        return expId;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getEmpCityId() {
        return empCityId;
    }

    public void setJobStart(String jobStart) {
        this.jobStart = jobStart;
    }

    public String getEmpCountryId() {
        return empCountryId;
    }

    public void setJobEnd(String jobEnd) {
        this.jobEnd = jobEnd;
    }

    public String getJobDetail() {
        return jobDetail;
    }

    public void setJobCompany(String jobCompany) {
        this.jobCompany = jobCompany;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setComplete(String complete) {
        isComplete = complete;
    }

    /**
     * Gives an empty string instead of null, so a missing start or end date can be checked with
     * isEmpty().
     */
    public String getJobStart() {
        return jobStart == null ? "" : jobStart;
    }

    public String getJobEnd() {
        return jobEnd == null ? "" : jobEnd;
    }

    public String getJobCompany() {
        return jobCompany;
    }

    /**
     * Same 'y'-only rule as Education: setComplete("Y") gives true, while null or 'n' gives false.
     */
    public boolean isComplete() {
        return isComplete != null && isComplete.equalsIgnoreCase("y");
    }
}
