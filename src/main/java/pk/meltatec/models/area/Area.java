/*
 * Holds one area entry parsed by Gson, mapping the "id" and "area" keys onto public fields that
 * default to empty strings.
 */
package pk.meltatec.models.area;

import android.annotation.SuppressLint;

import com.google.gson.annotations.SerializedName;

@SuppressLint("DefaultLocale")
public class Area {

    @SerializedName("id") public String id = "";
    @SerializedName("area") public String area = "";

    public String getId() {
        return id;
    }

    public String getArea() {
        return area;
    }
}
