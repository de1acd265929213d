/*
 * Top-level company detail reply: Gson fills the "data" block as EventsData along with the status
 * code and message.
 */
package pk.meltatec.models.companydetail;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class EventsResponse {

    @SerializedName("data") EventsData data;
    @SerializedName("code") private String code;
    @SerializedName("msg") private String msg;

    public EventsData getData() {
        return data;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
