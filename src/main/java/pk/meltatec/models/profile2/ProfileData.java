/*
 * Holds a profile's job preferences: title, experience, career and degree levels, salaries,
 * category, industry, cities and skills. Levels, category and industry arrive as id strings, while
 * cities come as a list of CityItem pairs. Only getJobTitle maps null to "", so every other getter
 * can return null.
 */
package pk.meltatec.models.profile2;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("unused")
public class ProfileData {

    @SerializedName("jobTitle") private String jobTitle;
    @SerializedName("experience") private String experience;
    /**
     * "have_exp" is a separate key from "experience", and both stay strings.
     */
    @SerializedName("have_exp") private String haveExp;

    @SerializedName("careerLevel_id") private String careerLevelId;
    @SerializedName("degreeLevel_id") private String degreeLevelId;

    @SerializedName("expSal") private String expSal;
    @SerializedName("curSal") private String curSal;

    @SerializedName("category_id") private String categoryId;
    @SerializedName("industry_id") private String industryId;

    /**
     * Cities are a list of objects, while skills stay one plain string.
     */
    @SerializedName("cities") private List<CityItem> cities;

    @SerializedName("skills") private String skills;

    public String getCurSal() {
        return curSal;
    }

    public String getSkills() {
        return skills;
    }

    public List<CityItem> getCities() {
        return cities;
    }

    public String getExperience() {
        return experience;
    }

    public String getHaveExp() {
        return haveExp;
    }

    public String getCareerLevelId() {
        return careerLevelId;
    }

    public String getDegreeLevelId() {
        return degreeLevelId;
    }

    public String getExpSal() {
        return expSal;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getIndustryId() {
        return industryId;
    }

    /**
     * Returns "" for a missing title, so callers can show or compare it without a null check.
     */
    public String getJobTitle() {
        return jobTitle == null ? "" : jobTitle;
    }
}
