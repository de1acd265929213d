/*
 * Holds a Gson-parsed reply whose "data" object is read as one SkillItem, along with code, "msg"
 * and "apiName" strings that default to "" when the reply omits them.
 */
package pk.meltatec.models.detailresponse;

import com.google.gson.annotations.SerializedName;

import pk.meltatec.models.skills.SkillItem;

public class DetailResponse {
    @SerializedName("code")
    private String code = "";

    /**
     * No default, so getData returns null when the reply has no "data" key.
     */
    @SerializedName("data")
    SkillItem data ;

    @SerializedName("msg")
    private String message = "";

    @SerializedName("apiName")
    private String apiName = "";

    public String getCode() {
        return code;
    }

    public SkillItem getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public String getApiName() {
        return apiName;
    }
}
