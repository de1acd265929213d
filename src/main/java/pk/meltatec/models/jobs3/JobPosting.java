/*
 * Holds one job listing as Gson reads it from JSON. Each field is bound to its JSON key by
 * @SerializedName, or by its own field name where there is no annotation. Almost every value,
 * flags and ages included, arrives as a String. A few getters turn 'y' flags into booleans or swap
 * null for an empty string; the rest hand back the raw field, which is null when the key was
 * missing. Setters exist only for the saved, applied, active, external-link and ignoreKarain
 * values, so these are the values callers can change after parsing.
 */
package pk.meltatec.models.jobs3;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import java.util.List;
import pk.meltatec.models.lookup.LookupItem;

public class JobPosting {

    @SerializedName("jid")
    private String jobId;

    @SerializedName("title")
    private String jobTitle;

    @SerializedName("companyLogo")
    private String companyLogo;

    @SerializedName("company_id")
    private String companyId;

    @SerializedName("exp_formatted")
    private String expFormatted;

    @SerializedName("edu_formatted")
    private String eduFormatted;

    @SerializedName("salary_formatted")
    private String salaryFormatted;

    @SerializedName("hideJobCity")
    private String hideJobCity;

    @SerializedName("city")
    private String city;

    @SerializedName("country")
    private String country;

    @SerializedName("description")
    private String description;

    @SerializedName("applyJobQuestion")
    private String applyJobQuestion;

    @SerializedName("gender")
    private String gender;

    @SerializedName("min_age")
    private String minAge;

    @SerializedName("max_age")
    private String maxAge;

    @SerializedName("careerLevel")
    private String careerLevel;

    @SerializedName("req_travel")
    private String reqTravel;

    @SerializedName("applyBy")
    private String applyBy;

    @SerializedName("displayDate")
    private String displayDate;

    @SerializedName("salaryHide")
    private String salaryHide;

    @SerializedName("salary_range_max")
    private String salaryRangeMax;

    @SerializedName("skillNiceToHave")
    private String skillNiceToHave;

    @SerializedName("jbTypeDetail")
    private String jbTypeDetail;

    @SerializedName("company_name")
    private String companyName;

    @SerializedName("jobUrl")
    private String jobUrl;

    @SerializedName("is_support_approved")
    private String isSupportApproved;

    @SerializedName("is_confidential")
    private String isConfidential;

    @SerializedName("cityFilterExtraChk")
    private String cityFilterExtraChk;

    /**
     * Parsed into LookupItem objects, and stays null when the JSON has no citiesList key.
     */
    @SerializedName("citiesList")
    private ArrayList<LookupItem> citiesList;

    @SerializedName("ignoreKarain")
    private String ignoreKarain;

    @SerializedName("industryName")
    private String industryName;

    @SerializedName("depName")
    private String departmentName;

    @SerializedName("jobType")
    private String jobType;

    @SerializedName("catName")
    private String categoryName;

    @SerializedName("isSaved")
    private String isSaved;

    @SerializedName("isApplied")
    private String isApplied;

    private boolean featured;

    private boolean active;

    private int position = 0;

    /**
     * Starts as an empty list and keeps it when the JSON lacks the key, since Gson only assigns
     * fields whose keys appear in the input.
     */
    @SerializedName("specificTasks")
    private List<String> specificTasks = new ArrayList<>();

    /**
     * externalLink, externalUrl and msg default to an empty string for the same reason, so their
     * getters give empty rather than null unless the JSON sends an explicit null.
     */
    @SerializedName("externalLink")
    private String externalLink = "";

    @SerializedName("externalUrl")
    private String externalUrl = "";

    @SerializedName("msg")
    private String msg = "";

    public String getMsg() {
        return msg;
    }

    public String getExternalUrl() {
        return externalUrl;
    }

    public String getExternalLink() {
        return externalLink;
    }

    public void setExternalLink(String externalLink) {
        this.externalLink = externalLink;
    }

    public String getJobId() {
        return jobId;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getHideJobCity() {
        return hideJobCity;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Null-safe: a missing apply question comes back as an empty string, so callers can test
     * isEmpty() directly.
     */
    public String getApplyJobQuestion() {
        return applyJobQuestion == null ? "" : applyJobQuestion;
    }

    public String getGender() {
        return gender;
    }

    public String getMinAge() {
        return minAge;
    }

    public String getMaxAge() {
        return maxAge;
    }

    public String getCareerLevel() {
        return careerLevel;
    }

    public String getReqTravel() {
        return reqTravel;
    }

    public String getApplyBy() {
        return applyBy;
    }

    public String getDisplayDate() {
        return displayDate;
    }

    public String getSalaryHide() {
        return salaryHide;
    }

    public String getSkillNiceToHave() {
        return skillNiceToHave;
    }

    public String getCompanyName() {
        return companyName;
    }

    /**
     * True only for 'y' or 'Y'; null, 'n', '1' or 'yes' all give false. isConfidential below
     * follows the same rule.
     */
    public boolean isSupportApproved() {
        return isSupportApproved != null && isSupportApproved.equalsIgnoreCase("y");
    }

    public boolean isConfidential() {
        return isConfidential != null && isConfidential.equalsIgnoreCase("y");
    }

    public String getCityFilterExtraChk() {
        return cityFilterExtraChk;
    }

    public String getIndustryName() {
        return industryName;
    }

    /**
     * Unlike industryName and categoryName, a missing department comes back as an empty string.
     */
    public String getDepartmentName() {
        return departmentName == null ? "" : departmentName;
    }

    public String getJobType() {
        return jobType;
    }

    public String getCategoryName() {
        return categoryName;
    }

    /**
     * Returns the raw flag string, or empty when unset. The setter stores whatever value the
     * caller passes, with no conversion to a boolean.
     */
    public String getIsSaved() {
        return isSaved == null ? "" : isSaved;
    }

    public void setIsSaved(String isSaved) {
        this.isSaved = isSaved;
    }

    /**
     * Same as getIsSaved: raw string, empty instead of null.
     */
    public String getIsApplied() {
        return isApplied == null ? "" : isApplied;
    }

    public void setIsApplied(String isApplied) {
        this.isApplied = isApplied;
    }

    public String getCompanyLogo() {
        return companyLogo;
    }

    public String getSalaryRangeMax() {
        return salaryRangeMax;
    }

    public String getSalaryFormatted() {
        return salaryFormatted;
    }


    public String getEduFormatted() {
        return eduFormatted;
    }

    public String getExpFormatted() {
        return expFormatted;
    }

    public String getJbTypeDetail() {
        return jbTypeDetail;
    }

    public String getJobUrl() {
        return jobUrl;
    }

    public String getIgnoreKarain() {
        return ignoreKarain;
    }

    public void setIgnoreKarain(String ignoreKarain) {
        this.ignoreKarain = ignoreKarain;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this object. It
     * may be null.
     */
    public ArrayList<LookupItem> getCitiesList() {
        return citiesList;
    }

    private String salaryNote;

    public String getSalaryNote() {
        return salaryNote == null ? "" : salaryNote;
    }

    public boolean isFeatured() {
        return featured;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * active is the only boolean callers can change after parsing; featured has no setter.
     */
    public void setActive(boolean active) {
        this.active = active;
    }
}
