/*
 * Holds one synced country row: its name and nationality in three languages, its phone country
 * code and how many cities it has. Getters never return null: a missing id reads -1, a missing
 * count 0 and missing text an empty string, and these are the values CountriesDao writes to the
 * database. Equality matches by id against other countries or an IdWrapper and by default-language
 * name against a NameWrapper, while toString(lan) picks the name in the requested language.
 */
package pk.meltatec.sync.database;

import com.google.gson.annotations.SerializedName;

/**
 * Synced country: a name and a nationality, each with Arabic and Urdu variants, the phone country
 * code and the number of cities. Gson reads the fields by their SerializedName keys.
 */
public class Countries extends SyncTable {

    /**
     * Boxed so an unsaved country can hold null; get_id turns that into -1, and CountriesDao
     * treats -1 as having no key.
     */
    @SerializedName(value = "id")
    private Long _id;

    @SerializedName(value = "name")
    private String name;

    @SerializedName(value = "name_ar")
    private String name_ar;

    @SerializedName(value = "name_ur")
    private String name_ur;

    @SerializedName(value = "nationality")
    private String nationality;

    @SerializedName(value = "nationality_ar")
    private String nationality_ar;

    @SerializedName(value = "nationality_ur")
    private String nationality_ur;

    @SerializedName(value = "country_code")
    private String country_code;

    /**
     * Boxed so a reply without cities_count can leave it null; getCities_count reads that as 0.
     */
    @SerializedName(value = "cities_count")
    private Integer cities_count;

    public Countries() {
        super();
    }

    public Countries(Long _id) {
        super();
        this._id = _id;
    }

    public Countries(Long _id, String name, String name_ar, String name_ur, String nationality, String nationality_ar, String nationality_ur, String country_code, Integer cities_count) {
        super();
        this._id = _id;
        this.name = name;
        this.name_ar = name_ar;
        this.name_ur = name_ur;
        this.nationality = nationality;
        this.nationality_ar = nationality_ar;
        this.nationality_ur = nationality_ur;
        this.country_code = country_code;
        this.cities_count = cities_count;
    }

    public Countries(Long _id, String name) {
        super();
        this._id = _id;
        // Copies the one string into every text field, so a placeholder reads the same as a name,
        // a nationality or a code.
        this.name = this.name_ar = this.name_ur = this.nationality = this.nationality_ar = this.nationality_ur = this.country_code = name;
        // Unlike the text fields, the count cannot take the string, so a placeholder starts with
        // no cities.
        this.cities_count = 0;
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

    public String getNationality() {
        return (nationality == null) ? "" : nationality;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public String getNationality_ar() {
        return (nationality_ar == null) ? "" : nationality_ar;
    }

    public void setNationality_ar(String nationality_ar) {
        this.nationality_ar = nationality_ar;
    }

    public String getNationality_ur() {
        return (nationality_ur == null) ? "" : nationality_ur;
    }

    public void setNationality_ur(String nationality_ur) {
        this.nationality_ur = nationality_ur;
    }

    public String getCountry_code() {
        return (country_code == null) ? "" : country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public Integer getCities_count() {
        // Never returns null; a missing count reads as 0.
        return (cities_count == null) ? 0 : cities_count;
    }

    public void setCities_count(Integer cities_count) {
        this.cities_count = cities_count;
    }

    @Override
    public boolean equals(Object obj) {
        // The id is compared as a string, so id 7 matches an IdWrapper holding "7", and a country
        // without an id matches "-1".
        if (obj instanceof IdWrapper) return ((IdWrapper) obj).getId().equals(get_id().toString());
        // A NameWrapper matches on the default-language name only.
        if (obj instanceof NameWrapper) return ((NameWrapper) obj).getName().equals(getName());
        // Countries compare by id only, so two unsaved countries are equal, since both ids read
        // -1.
        if (obj instanceof Countries) return get_id().equals(((Countries) obj).get_id());
        // Any other object falls through to SyncTable's equals.
        return super.equals(obj);
    }

    @Override
    public String toString(String lan) {
        // "ar" returns name_ar, "ur" returns name_ur, and null or any other code returns name; the
        // nationality fields are never chosen here. A missing translation comes back empty, not as
        // the default name.
        return (null != lan) ? lan.equals("ar") ? getName_ar() : lan.equals("ur") ? getName_ur() : getName() : getName();
    }
}
