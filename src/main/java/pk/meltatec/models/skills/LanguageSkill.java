/*
 * Holds one language entry of a resume as Gson parses it. The fields are public and also exposed
 * by getters, which return null for missing keys. Only the level has a setter.
 */
package pk.meltatec.models.skills;

import com.google.gson.annotations.SerializedName;

public class LanguageSkill {

    @SerializedName("lang_id")
    public String languageId;

    @SerializedName("lang_name")
    public String languageName;

    @SerializedName("lang_level")
    public String level;

    @SerializedName("lang_auto_id")
    public String languageAutoId;

    public String getLanguageId() {
        return languageId;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getLanguageName() {
        return languageName;
    }

    public String getLanguageAutoId() {
        return languageAutoId;
    }
}
