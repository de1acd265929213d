/*
 * Top-level resume reply: a ResumeData payload under data plus a msg string, each null if its key
 * is absent.
 */
package pk.meltatec.models.skills;

import com.google.gson.annotations.SerializedName;

public class ResumeResponse {

    @SerializedName("data")
    private ResumeData data;

    @SerializedName("msg")
    private String msg;

    public ResumeData getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }
}
