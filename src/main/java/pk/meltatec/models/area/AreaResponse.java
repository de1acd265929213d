/*
 * Wraps an area list reply: Gson fills the status code, API name and "data" array of Area entries,
 * which callers read through getters.
 */
package pk.meltatec.models.area;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AreaResponse {

    @SerializedName("code") private String code;
    @SerializedName("apiName") private String apiName;

    /**
     * Starting as an empty list means an absent "data" key still gives getData a list rather than
     * null.
     */
    @SerializedName("data") private List<Area> data = new ArrayList<>();

    public List<Area> getData() {
        return data;
    }

    public String getCode() {
        return code;
    }

    public String getApiName() {
        return apiName;
    }

}
