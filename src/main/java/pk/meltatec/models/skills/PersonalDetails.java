/*
 * Holds the basic profile section of a resume as Gson parses it: name, contact, job, demographic
 * ids, salary and video details, all as Strings bound by @SerializedName. Most getters replace
 * null with an empty string, so form fields can be filled straight from them. getMobile, getPhoto,
 * getNic and getIqamaStatus instead return the raw value, which may be null. Nearly every field
 * has a setter, so an edited profile can be written back into this same object.
 */
package pk.meltatec.models.skills;

import com.google.gson.annotations.SerializedName;

public class PersonalDetails {

    /**
     * firstname and lastname are all lower case in the JSON, while middleName is camel case. The
     * keys must match exactly for Gson to fill the fields.
     */
    @SerializedName("firstname")
    private String firstName;

    @SerializedName("middleName")
    private String middleName;

    @SerializedName("lastname")
    private String lastName;

    /**
     * Starts as an empty string and keeps it when the key is absent. The getter also guards
     * against an explicit null.
     */
    @SerializedName("professional_summary")
    private String professionalSummary = "";

    @SerializedName("jobTitle")
    private String jobTitle;

    @SerializedName("jobCompany")
    private String jobCompany;

    @SerializedName("photo")
    private String photo;

    @SerializedName("city")
    private String city;

    @SerializedName("country")
    private String country;

    @SerializedName("mobile")
    private String mobile;

    /**
     * countryId and country come from separate keys, each with its own getter and setter, so
     * updating one does not change the other.
     */
    @SerializedName("country_id")
    private String countryId;

    @SerializedName("gender_id")
    private String genderId;

    @SerializedName("careerLevel_id")
    private String careerLevelId;

    @SerializedName("maritalStatus")
    private String maritalStatus;

    /**
     * Bound to the key dobirth. The date stays a raw string and is never parsed here.
     */
    @SerializedName("dobirth")
    private String dateOfBirth;

    /**
     * Current and expected salary are kept as strings and are not parsed into numbers in this
     * class.
     */
    @SerializedName("curSal")
    private String currentSalary;

    @SerializedName("expSal")
    private String expectedSalary;

    @SerializedName("department_id")
    private String departmentId;

    @SerializedName("industry_id")
    private String industryId;

    @SerializedName("nationality_id")
    private String nationalityId;

    @SerializedName("NIC")
    private String nic;

    /**
     * Raw status string with no null guard, unlike most fields in this class.
     */
    @SerializedName("iqamastatus")
    private String iqamaStatus;

    /*
        Video Info
     */
    @SerializedName("video_frame")
    private String videoFrame;

    @SerializedName("video")
    private String video;

    /**
     * Timing min and max are read-only here: they have null-safe getters but no setters, unlike
     * videoFrame and video.
     */
    @SerializedName("videoTimingMin")
    private String videoTimingMin;

    @SerializedName("videoTimingMax")
    private String videoTimingMax;

    public String getVideoTimingMin() {
        return videoTimingMin == null ? "" : videoTimingMin;
    }

    public String getVideoTimingMax() {
        return videoTimingMax == null ? "" : videoTimingMax;
    }

    public String getVideoFrame() {
        return videoFrame == null ? "" : videoFrame;
    }

    public void setVideoFrame(String videoFrame) {
        this.videoFrame = videoFrame;
    }

    public String getVideo() {
        return video == null ? "" : video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getNationalityId() {
        return nationalityId == null ? "" : nationalityId;
    }

    public void setNationalityId(String nationalityId) {
        this.nationalityId = nationalityId;
    }

    public String getDateOfBirth() {
        return dateOfBirth == null ? "" : dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getCurrentSalary() {
        return currentSalary == null ? "" : currentSalary;
    }

    public void setCurrentSalary(String currentSalary) {
        this.currentSalary = currentSalary;
    }

    public String getExpectedSalary() {
        return expectedSalary == null ? "" : expectedSalary;
    }

    public void setExpectedSalary(String expectedSalary) {
        this.expectedSalary = expectedSalary;
    }

    public String getDepartmentId() {
        return departmentId == null ? "" : departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public String getGenderId() {
        return genderId == null ? "" : genderId;
    }

    public void setGenderId(String genderId) {
        this.genderId = genderId;
    }

    public String getCareerLevelId() {
        return careerLevelId == null ? "" : careerLevelId;
    }

    public void setCareerLevelId(String careerLevelId) {
        this.careerLevelId = careerLevelId;
    }

    public String getMaritalStatus() {
        return maritalStatus == null ? "" : maritalStatus;
    }

    public void setMaritalStatus(String maritalStatus) {
        this.maritalStatus = maritalStatus;
    }

    public String getIndustryId() {
        return industryId == null ? "" : industryId;
    }

    public void setIndustryId(String industryId) {
        this.industryId = industryId;
    }

    public String getCountryId() {
        return countryId == null ? "" : countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    /**
     * Returns null when the key is missing, unlike the null-safe getters around it.
     */
    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCity() {
        return city == null ? "" : city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country == null ? "" : country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getFirstName() {
        return firstName == null ? "" : firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * The middle name can be read but not set in this class.
     */
    public String getMiddleName() {
        return middleName == null ? "" : middleName;
    }

    public String getLastName() {
        return lastName == null ? "" : lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getProfessionalSummary() {
        return professionalSummary == null ? "" : professionalSummary;
    }

    public void setProfessionalSummary(String professionalSummary) {
        this.professionalSummary = professionalSummary;
    }

    public String getJobTitle() {
        return jobTitle == null ? "" : jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getJobCompany() {
        return jobCompany == null ? "" : jobCompany;
    }

    public void setJobCompany(String jobCompany) {
        this.jobCompany = jobCompany;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    /**
     * NIC is also returned raw and may be null.
     */
    public String getNic() {
        return nic;
    }

    public void setNic(String nic) {
        this.nic = nic;
    }

    public String getIqamaStatus() {
        return iqamaStatus;
    }

    public void setIqamaStatus(String status) {
        this.iqamaStatus = status;
    }
}
