/*
 * Holds one id and name pair, and both getters map a missing value to "", so neither returns null.
 */
package pk.meltatec.models.lookup;

import com.google.gson.annotations.SerializedName;

public class LookupItem {

    @SerializedName("id") private String id;
    @SerializedName("name") private String name;

    public String getId() {
        return id == null ? "" : id;
    }

    public String getName() {
        return name == null ? "" : name;
    }
}
