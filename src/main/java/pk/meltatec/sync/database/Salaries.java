/*
 * Holds one salary option that Gson fills from JSON and SalariesDao stores in SQLite: a value and
 * a value range, each in three languages, with a text id and a web_id. The id is a String, and
 * every getter returns "" for null, so an entity with no id reads as "". equals supports
 * IdWrapper, NameWrapper and same-type matching, and toString(lan) shows the value, never the
 * range, for a language.
 */
package pk.meltatec.sync.database;

import com.google.gson.annotations.SerializedName;

public class Salaries extends SyncTable {

    @SerializedName(value = "id")
    private String _id;

    @SerializedName(value = "value")
    private String value;

    @SerializedName(value = "value_ar")
    private String value_ar;

    @SerializedName(value = "value_ur")
    private String value_ur;

    @SerializedName(value = "value_range")
    private String value_range;

    @SerializedName(value = "value_range_ar")
    private String value_range_ar;

    @SerializedName(value = "value_range_ur")
    private String value_range_ur;

    @SerializedName(value = "web_id")
    private String web_id;

    public Salaries() {
        super();
    }

    public Salaries(String _id, String value, String value_ar, String value_ur, String value_range, String value_range_ar, String value_range_ur, String web_id) {
        super();
        this._id = _id;
        this.value = value;
        this.value_ar = value_ar;
        this.value_ur = value_ur;
        this.value_range = value_range;
        this.value_range_ar = value_range_ar;
        this.value_range_ur = value_range_ur;
        this.web_id = web_id;
    }

    public Salaries(String _id, String value) {
        super();
        this._id = _id;
        // All seven text fields, web_id included, take the one value, so Salaries("2", "Low")
        // stores "Low" in each.
        this.value = this.value_ar = this.value_ur = this.value_range = this.value_range_ar = this.value_range_ur = this.web_id = value;
    }


    public String get_id() {
        return (_id == null) ? "" : _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getValue() {
        return (value == null) ? "" : value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue_ar() {
        return (value_ar == null) ? "" : value_ar;
    }

    public void setValue_ar(String value_ar) {
        this.value_ar = value_ar;
    }

    public String getValue_ur() {
        return (value_ur == null) ? "" : value_ur;
    }

    public void setValue_ur(String value_ur) {
        this.value_ur = value_ur;
    }

    public String getValue_range() {
        return (value_range == null) ? "" : value_range;
    }

    public void setValue_range(String value_range) {
        this.value_range = value_range;
    }

    public String getValue_range_ar() {
        return (value_range_ar == null) ? "" : value_range_ar;
    }

    public void setValue_range_ar(String value_range_ar) {
        this.value_range_ar = value_range_ar;
    }

    public String getValue_range_ur() {
        return (value_range_ur == null) ? "" : value_range_ur;
    }

    public void setValue_range_ur(String value_range_ur) {
        this.value_range_ur = value_range_ur;
    }

    public String getWeb_id() {
        return (web_id == null) ? "" : web_id;
    }

    public void setWeb_id(String web_id) {
        this.web_id = web_id;
    }

    @Override
    public boolean equals(Object obj) {
        // Both sides are already strings, so IdWrapper("2") matches only an _id of exactly "2",
        // and since both getters map null to "", IdWrapper(null) matches a Salaries with no id.
        if (obj instanceof IdWrapper) return ((IdWrapper) obj).getId().equals(get_id().toString());
        // NameWrapper lookups match on the plain value, not the translated text or the range.
        if (obj instanceof NameWrapper) return ((NameWrapper) obj).getName().equals(getValue().toString());
        // web_id is ignored, so two rows with the same _id but different web_id compare equal; two
        // null ids both read "" and also match.
        if (obj instanceof Salaries) return get_id().equals(((Salaries) obj).get_id());
        return super.equals(obj);
    }

    @Override
    public String toString(String lan) {
        // "ar" and "ur" pick the translated value; null or any other tag gives value.
        return (null != lan) ? lan.equals("ar") ? getValue_ar() : lan.equals("ur") ? getValue_ur() : getValue() : getValue();
    }
}
