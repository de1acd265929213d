/*
 * Wraps the "data" array of School entries, and the list starts empty so getSchools is non-null
 * when the key is absent.
 */
package pk.meltatec.models.school;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SchoolList {

    @SerializedName("data")
    private List<School> schools = new ArrayList<>();

    public List<School> getSchools() {
        return schools;
    }
}
