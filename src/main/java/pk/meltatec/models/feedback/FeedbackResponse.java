/*
 * Holds the code and "msg" of a Gson-parsed reply, and also reads a "feedBacks" array.
 */
package pk.meltatec.models.feedback;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class FeedbackResponse {
    @SerializedName("code")
    private String code = "";

    /**
     * Declared as List<Object>, so Gson fills it with generic maps, lists, strings, numbers or
     * booleans rather than typed models.
     */
    @SerializedName("feedBacks")
    List<Object> feedBacks = new ArrayList<>();

    @SerializedName("msg")
    private String message = "";

    @SerializedName("apiName")
    private String apiName = "";

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
