/*
 * Holds one synced city row with its name in three languages and its country's id. The getters
 * turn missing values into -1 or empty strings, so CitiesDao and callers never see null. Equality
 * matches by id against other cities or an IdWrapper, and by default-language name against a
 * NameWrapper, and toString(lan) picks the name to show.
 */
package pk.meltatec.sync.database;

import com.google.gson.annotations.SerializedName;

/**
 * Synced city with Arabic and Urdu names and the id of its country. Gson reads the fields by their
 * SerializedName keys.
 */
public class Cities extends SyncTable {

    /**
     * Boxed so a city not yet stored can hold null; get_id reports that as -1.
     */
    @SerializedName(value = "id")
    private Long _id;

    @SerializedName(value = "name")
    private String name;

    @SerializedName(value = "name_ar")
    private String name_ar;

    @SerializedName(value = "name_ur")
    private String name_ur;

    /**
     * Kept as a string, unlike the Long id of Countries.
     */
    @SerializedName(value = "country_id")
    private String country_id;

    public Cities() {
        super();
    }

    public Cities(Long _id) {
        super();
        this._id = _id;
    }

    public Cities(Long _id, String name, String name_ar, String name_ur, String country_id) {
        super();
        this._id = _id;
        this.name = name;
        this.name_ar = name_ar;
        this.name_ur = name_ur;
        this.country_id = country_id;
    }

    public Cities(Long _id, String name) {
        super();
        this._id = _id;
        // Copies the one string into name, both translations and country_id, as Provinces does.
        this.name = this.name_ar = this.name_ur = this.country_id = name;
    }

    public Long get_id() {
        // Never returns null; a missing id reads as -1.
        return (_id == null) ? -1L : _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public String getName() {
        return (name == null) ? "" : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName_ar() {
        return (name_ar == null) ? "" : name_ar;
    }

    public void setName_ar(String name_ar) {
        this.name_ar = name_ar;
    }

    public String getName_ur() {
        return (name_ur == null) ? "" : name_ur;
    }

    public void setName_ur(String name_ur) {
        this.name_ur = name_ur;
    }

    public String getCountry_id() {
        return (country_id == null) ? "" : country_id;
    }

    public void setCountry_id(String country_id) {
        this.country_id = country_id;
    }

    @Override
    public boolean equals(Object obj) {
        // The id goes through toString, so id 12 matches an IdWrapper holding "12", and a city
        // with no id matches "-1".
        if (obj instanceof IdWrapper) return ((IdWrapper) obj).getId().equals(get_id().toString());
        if (obj instanceof NameWrapper) return ((NameWrapper) obj).getName().equals(getName());
        // Two cities that both lack an id compare equal, as both ids read -1.
        if (obj instanceof Cities) return get_id().equals(((Cities) obj).get_id());
        return super.equals(obj);
    }

    @Override
    public String toString(String lan) {
        // "ar" picks name_ar, "ur" picks name_ur, and null or any other code falls back to name; a
        // missing translation shows as an empty string, not the default name.
        return (null != lan) ? lan.equals("ar") ? getName_ar() : lan.equals("ur") ? getName_ur() : getName() : getName();
    }
}
