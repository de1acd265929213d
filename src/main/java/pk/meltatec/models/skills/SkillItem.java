/*
 * Holds one skill entry of a resume as Gson parses it, with all values as Strings. Only
 * getSkillName and getSkillId replace null with an empty string; rate, type and auto id come back
 * raw. Every field has a setter, so an edited skill can be updated in place.
 */
package pk.meltatec.models.skills;

import com.google.gson.annotations.SerializedName;

public class SkillItem {

    @SerializedName("skill_id")
    private String skillId;

    @SerializedName("skill_name")
    private String skillName;

    @SerializedName("rate")
    private String rate;

    @SerializedName("skill_type")
    private String skillType;

    @SerializedName("skill_auto_id")
    private String skillAutoId;

    public String getSkillName() {
        return skillName == null ? "" : skillName;
    }

    public void setSkillName(String skillName) {
        this.skillName = skillName;
    }

    public String getSkillId() {
        return skillId == null ? "" : skillId;
    }

    public void setSkillId(String skillId) {
        this.skillId = skillId;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getSkillType() {
        return skillType;
    }

    public void setSkillType(String skillType) {
        this.skillType = skillType;
    }

    public String getSkillAutoId() {
        return skillAutoId;
    }

    public void setSkillAutoId(String skillAutoId) {
        this.skillAutoId = skillAutoId;
    }
}
