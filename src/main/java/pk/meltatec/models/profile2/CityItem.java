/*
 * Holds one city as its id and name, read from the "city_id" and "city" keys, and either getter
 * returns null when its key is absent.
 */
package pk.meltatec.models.profile2;

import com.google.gson.annotations.SerializedName;

public class CityItem {

    @SerializedName("city_id") private String cityId;
    @SerializedName("city") private String city;

    public String getCity() {
        return city;
    }

    public String getCityId() {
        return cityId;
    }
}
