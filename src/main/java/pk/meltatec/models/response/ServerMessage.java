/*
 * Holds a server reply whose JSON "msg" field Gson maps into message, returned by getMessage.
 */
package pk.meltatec.models.response;

import com.google.gson.annotations.SerializedName;

public class ServerMessage {
    @SerializedName("msg")
    private String message;

    public String getMessage() {
        return message;
    }
}
