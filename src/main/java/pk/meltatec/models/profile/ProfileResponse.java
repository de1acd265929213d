/*
 * Top-level profile reply parsed by Gson, holding a code, a message, an api name, a user id, the
 * AppConfig "data" block and a facet group list.
 */
package pk.meltatec.models.profile;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import pk.meltatec.models.facet.FacetGroup;

public class ProfileResponse {

    @SerializedName("user_id")
    private String userId = "";

    @SerializedName("code")
    private String code = "";

    /**
     * No default, so getData returns null when "data" is absent.
     */
    @SerializedName("data")
    private AppConfig data;

    @SerializedName("msg")
    private String message = "";

    @SerializedName("apiName")
    private String apiName = "";

    /**
     * This "facetsList" is read from the top level and starts empty. AppConfig reads its own
     * "facetsList" inside "data" with no default, so the two lists are separate objects.
     */
    @SerializedName("facetsList")
    private List<FacetGroup> facetGroups = new ArrayList<>();

    public List<FacetGroup> getFacetGroups() {
        return facetGroups;
    }

    public String getUserId() {
        return userId;
    }

    public String getCode() {
        return code;
    }

    public AppConfig getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public String getApiName() {
        return apiName;
    }
}
