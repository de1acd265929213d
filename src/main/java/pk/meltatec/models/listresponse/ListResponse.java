/*
 * Holds a Gson-parsed reply whose "data" array becomes LanguageSkill entries, along with code,
 * "msg" and "apiName" strings.
 */
package pk.meltatec.models.listresponse;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import pk.meltatec.models.skills.LanguageSkill;

public class ListResponse {
    @SerializedName("code")
    private String code = "";

    /**
     * Defaults to an empty list, and the strings default to "", so a reply missing these keys
     * still yields non-null values.
     */
    @SerializedName("data")
    List<LanguageSkill> data = new ArrayList<>();

    @SerializedName("msg")
    private String message = "";

    @SerializedName("apiName")
    private String apiName = "";

    public String getCode() {
        return code;
    }

    public List<LanguageSkill> getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public String getApiName() {
        return apiName;
    }
}
