/*
 * Parses a reply for its "msg" key alone, and Gson skips any other keys.
 */
package pk.meltatec.models.message;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class Message2 {

    @SerializedName("msg") private String msg;

    public String getMsg() {
        return msg;
    }

}
