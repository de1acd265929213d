/*
 * Gathers the resume sections as Gson parses them: personal details and lists of education,
 * experience, projects, languages, skills and websites, most with a boxed total beside them. The
 * totals are separate JSON values, so nothing here keeps them in step with list sizes. Setters let
 * callers update a total after changing a section. Null handling differs by getter, so check each
 * value before unboxing or iterating.
 */
package pk.meltatec.models.skills;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import java.util.List;

public class ResumeData {

    @SerializedName("basic")
    private PersonalDetails basic;

    @SerializedName("userEdu")
    private List<Education> userEducation;

    @SerializedName("totEdu")
    private Integer totalEducation;

    @SerializedName("userExp")
    private List<Experience> userExperience;

    @SerializedName("totalExp")
    private Integer totalExperience;

    @SerializedName("projects")
    private List<Project> projects;

    @SerializedName("totProjects")
    private Integer totalProjects;

    @SerializedName("languages")
    private List<LanguageSkill> languages;

    @SerializedName("totalLanguages")
    private Integer totalLanguages;

    @SerializedName("skills")
    private List<SkillItem> skills;

    @SerializedName("websites")
    private List<Website> websites;

    @SerializedName("totalSkills")
    private Integer totalSkills;

    @SerializedName("totWebsites")
    private Integer totalWebsites;

    public Integer getTotalWebsites() {
        return totalWebsites;
    }

    public void setTotalWebsites(Integer totalWebsites) {
        this.totalWebsites = totalWebsites;
    }

    public List<Website> getWebsites() {
        return websites;
    }

    public PersonalDetails getBasic() {
        return basic;
    }

    public List<Education> getUserEducation() {
        return userEducation;
    }

    /**
     * Null becomes 0 here, as in getTotalLanguages and getTotalSkills. getTotalExperience,
     * getTotalProjects and getTotalWebsites return the raw value, which is null when the key is
     * missing.
     */
    public Integer getTotalEducation() {
        return totalEducation == null ? 0 : totalEducation;
    }

    public void setTotalEducation(Integer totalEducation) {
        this.totalEducation = totalEducation;
    }

    public List<Experience> getUserExperience() {
        return userExperience;
    }

    public Integer getTotalExperience() {
        return totalExperience;
    }

    public void setTotalExperience(Integer totalExperience) {
        this.totalExperience = totalExperience;
    }

    /**
     * Creates and stores an empty list on the first call if none was parsed. Later calls return
     * that same list, so items a caller adds stay in this object.
     */
    public List<LanguageSkill> getLanguages() {
        if (languages == null) {
            languages = new ArrayList<>();
        }
        return languages;
    }

    public Integer getTotalLanguages() {
        return totalLanguages == null ? 0 : totalLanguages;
    }

    public void setTotalLanguages(Integer totalLanguages) {
        this.totalLanguages = totalLanguages;
    }

    /**
     * Unlike languages, skills and the other lists are returned as they are and may be null.
     */
    public List<SkillItem> getSkills() {
        return skills;
    }

    public Integer getTotalSkills() {
        return totalSkills == null ? 0 : totalSkills;
    }

    public void setTotalSkills(Integer totalSkills) {
        this.totalSkills = totalSkills;
    }

    public Integer getTotalProjects() {
        return totalProjects;
    }

    public void setTotalProjects(Integer totalProjects) {
        this.totalProjects = totalProjects;
    }

    public List<Project> getProjects() {
        return projects;
    }
}
