/*
 * Holds one province row that Gson fills from JSON and ProvincesDao stores in SQLite: a name in
 * three languages, a country reference and a sort value. Getters replace null with "", with -1 for
 * the id or with 0 for order_by, so callers always get a value. equals supports IdWrapper,
 * NameWrapper and same-type matching, and toString(lan) picks the name for a language.
 */
package pk.meltatec.sync.database;

import com.google.gson.annotations.SerializedName;

public class Provinces extends SyncTable {


    @SerializedName(value = "id")
    private Long _id;

    @SerializedName(value = "name")
    private String name;

    @SerializedName(value = "name_ar")
    private String name_ar;

    @SerializedName(value = "name_ur")
    private String name_ur;

    @SerializedName(value = "country_id")
    private String country_id;

    @SerializedName(value = "order_by")
    private Integer order_by;

    public Provinces() {
        super();
    }

    public Provinces(Long _id) {
        super();
        this._id = _id;
    }

    public Provinces(Long _id, String name, String name_ar, String name_ur, String country_id, Integer order_by) {
        super();
        this._id = _id;
        this.name = name;
        this.name_ar = name_ar;
        this.name_ur = name_ur;
        this.country_id = country_id;
        this.order_by = order_by;
    }

    public Provinces(Long _id, String name) {
        super();
        this._id = _id;
        // Every text field, country_id included, takes the same name, and order_by starts at 0;
        // Provinces(3L, "North") holds "North" in all four.
        this.name = this.name_ar = this.name_ur = this.country_id = name;
        this.order_by = 0;
    }


    public Long get_id() {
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

    public Integer getOrder_by() {
        return (order_by == null) ? 0 : order_by;
    }

    public void setOrder_by(Integer order_by) {
        this.order_by = order_by;
    }


    @Override
    public boolean equals(Object obj) {
        // Compares text, so IdWrapper("3") matches a province with _id 3, and a province with no
        // id matches "-1".
        if (obj instanceof IdWrapper) return ((IdWrapper) obj).getId().equals(get_id().toString());
        if (obj instanceof NameWrapper) return ((NameWrapper) obj).getName().equals(getName().toString());
        // Provinces with null ids both read -1 and compare equal; other objects fall to SyncTable,
        // which keeps Object identity.
        if (obj instanceof Provinces) return get_id().equals(((Provinces) obj).get_id());
        return super.equals(obj);
    }

    @Override
    public String toString(String lan) {
        // "ar" and "ur" pick the matching name; null or any other tag gives name.
        return (null != lan) ? lan.equals("ar") ? getName_ar() : lan.equals("ur") ? getName_ur() : getName() : getName();
    }
}
