/*
 * Holds one education entry of a resume as Gson reads it, with every field a String bound by
 * @SerializedName. Each String getter turns null into an empty string, so callers never see null
 * from them. isComplete turns the raw flag into a boolean. Only the title, university name and
 * completion flag have setters.
 */
package pk.meltatec.models.skills;

import com.google.gson.annotations.SerializedName;

public class Education {

    @SerializedName("eduID")
    private String eduId;

    @SerializedName("eduType")
    private String eduType;

    @SerializedName("eduTitle")
    private String eduTitle;

    @SerializedName("eduYear")
    private String eduYear;

    @SerializedName("eduUniversity")
    private String eduUniversity;

    @SerializedName("degreeMajorSub")
    private String degreeMajorSub;

    @SerializedName("eduStartDate")
    private String eduStartDate;

    @SerializedName("eduEndDate")
    private String eduEndDate;

    @SerializedName("eduCityID")
    private String eduCityId;

    @SerializedName("eduCountryID")
    private String eduCountryId;

    @SerializedName("eduGradeType")
    private String eduGradeType;

    /**
     * The grade value and its out-of bound stay separate raw strings, and nothing here parses them
     * into numbers.
     */
    @SerializedName("eduGradeVal")
    private String eduGradeVal;

    @SerializedName("eduGradeOutOf")
    private String eduGradeOutOf;

    @SerializedName("highestDegreeID")
    private String highestDegreeId;

    /**
     * Kept apart from eduUniversity above: each has its own key and getter, and only this one has
     * a setter.
     */
    @SerializedName("eduUniversityName")
    private String eduUniversityName;

    @SerializedName("isComplete")
    private String isComplete;

    public String getEduYear() {
        return eduYear == null ? "" : eduYear;
    }

    public String getEduType() {
        return eduType == null ? "" : eduType;
    }

    public String getEduTitle() {
        return eduTitle == null ? "" : eduTitle;
    }

    public void setEduTitle(String eduTitle) {
        this.eduTitle = eduTitle;
    }

    public String getEduUniversity() {
        return eduUniversity == null ? "" : eduUniversity;
    }

    public String getDegreeMajorSub() {
        return degreeMajorSub == null ? "" : degreeMajorSub;
    }

    public String getEduUniversityName() {
        return eduUniversityName == null ? "" : eduUniversityName;
    }

    public void setEduUniversityName(String eduUniversityName) {
        this.eduUniversityName = eduUniversityName;
    }

    public String getEduId() {
        return eduId == null ? "" : eduId;
    }

    public String getEduStartDate() {
        return eduStartDate == null ? "" : eduStartDate;
    }

    public String getEduEndDate() {
        return eduEndDate == null ? "" : eduEndDate;
    }

    public String getEduCityId() {
        return eduCityId == null ? "" : eduCityId;
    }

    public String getEduCountryId() {
        return eduCountryId == null ? "" : eduCountryId;
    }

    public String getEduGradeType() {
        return eduGradeType == null ? "" : eduGradeType;
    }

    public String getEduGradeVal() {
        return eduGradeVal == null ? "" : eduGradeVal;
    }

    public String getEduGradeOutOf() {
        return eduGradeOutOf == null ? "" : eduGradeOutOf;
    }

    public String getHighestDegreeId() {
        return highestDegreeId == null ? "" : highestDegreeId;
    }

    /**
     * True only for 'y' in either case. A null or any other value, such as 'n' or '1', gives
     * false.
     */
    public boolean isComplete() {
        return isComplete != null && isComplete.equalsIgnoreCase("y");
    }

    /**
     * Stores the raw string, so setComplete("Y") makes isComplete() true while setComplete("yes")
     * leaves it false.
     */
    public void setComplete(String complete) {
        isComplete = complete;
    }
}
