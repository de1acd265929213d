/*
 * Top-level profile reply holding the status code, the message and the "data" block as
 * ProfileData. getData returns null when "data" is missing.
 */
package pk.meltatec.models.profile2;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class ProfileResponse {

    @SerializedName("code") private String code;
    @SerializedName("data") private ProfileData data;
    @SerializedName("msg") private String msg;

    public String getCode() {
        return code;
    }

    public ProfileData getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

}
