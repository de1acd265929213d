/*
 * Holds one project entry of a resume as Gson parses it, with all fields Strings and no setters,
 * so it cannot be changed after parsing. Some getters turn null into an empty string, while
 * description, dates, url and id come back raw.
 */
package pk.meltatec.models.skills;

import com.google.gson.annotations.SerializedName;

public class Project {

    @SerializedName("projectID")
    private String projectId;

    @SerializedName("projectTitle")
    private String projectTitle;

    @SerializedName("projectUrl")
    private String projectUrl;

    @SerializedName("is_present")
    private String isPresent;

    @SerializedName("projectImgUrl")
    private String projectImgUrl;

    @SerializedName("projectDescription")
    private String projectDescription;

    @SerializedName("startDate")
    private String startDate;

    @SerializedName("endDate")
    private String endDate;

    @SerializedName("imageUrl")
    private String imageUrl;

    @SerializedName("ProjAssocType")
    private String assocType;

    @SerializedName("ProjAssocWith")
    private String assocWith;

    public String getAssocType() {
        return assocType == null ? "" : assocType;
    }

    public String getAssocWith() {
        return assocWith == null ? "" : assocWith;
    }


    /**
     * Unlike the 'y' flags elsewhere, this checks for "1": "1" gives true, while "y", "0" or null
     * give false.
     */
    public boolean isPresent() {
        return isPresent != null && isPresent.equalsIgnoreCase("1");
    }


    /**
     * imageUrl and projectImgUrl come from different keys and are kept separately. Both getters
     * return empty when unset.
     */
    public String getImageUrl() {
        return imageUrl == null ? "" : imageUrl;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getProjectTitle() {
        return projectTitle == null ? "" : projectTitle;
    }


    public String getProjectImgUrl() {
        return projectImgUrl == null ? "" : projectImgUrl;
    }


    public String getProjectDescription() {
        return projectDescription;
    }


    public String getEndDate() {
        return endDate;
    }


    public String getStartDate() {
        return startDate;
    }

    public String getProjectUrl() {
        return projectUrl;
    }
}
