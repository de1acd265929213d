/*
 * Holds a Gson-parsed reply whose "data" array becomes a list of Website entries, along with code
 * and "msg" strings.
 */
package pk.meltatec.models.itemresponse;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import pk.meltatec.models.skills.Website;

public class ItemResponse {
    @SerializedName("code")
    private String code;

    @SerializedName("msg")
    private String message;

    /**
     * Starts empty, so getItems is non-null when "data" is absent. Code and message have no
     * defaults and may be null.
     */
    @SerializedName("data")
    private List<Website> items = new ArrayList<>();


    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<Website> getItems() {
        return items;
    }

}
