/*
 * Holds one school as an id and a name parsed from "schoolID" and "schoolName". The setters let
 * callers build or edit entries outside parsing.
 */
package pk.meltatec.models.school;

import com.google.gson.annotations.SerializedName;

public class School {

    /**
     * The JSON key spells "ID" in capitals unlike the field name, and the annotation keeps them
     * matched.
     */
    @SerializedName("schoolID")
    private String schoolId;

    @SerializedName("schoolName")
    private String schoolName;

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }
}
