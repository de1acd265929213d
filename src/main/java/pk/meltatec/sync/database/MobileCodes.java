/*
 * Holds one mobile dialing-code row that Gson fills from JSON and MobileCodesDao stores in SQLite,
 * with the code in three languages and a country reference. Getters never return null: missing
 * text reads as "" and a missing id as -1, so the DAO and equals always see a value. equals lets
 * an entity match IdWrapper or NameWrapper lookups, and toString(lan) picks the text for a
 * language.
 */
package pk.meltatec.sync.database;

import com.google.gson.annotations.SerializedName;

public class MobileCodes extends SyncTable {


    @SerializedName(value = "id")
    private Long _id;

    @SerializedName(value = "code")
    private String code;

    @SerializedName(value = "code_ar")
    private String code_ar;

    @SerializedName(value = "code_ur")
    private String code_ur;

    @SerializedName(value = "country_id")
    private String country_id;

    public MobileCodes() {
        super();
    }

    public MobileCodes(Long _id) {
        super();
        this._id = _id;
    }

    public MobileCodes(Long _id, String code, String code_ar, String code_ur, String country_id) {
        super();
        this._id = _id;
        this.code = code;
        this.code_ar = code_ar;
        this.code_ur = code_ur;
        this.country_id = country_id;
    }

    public MobileCodes(Long _id, String code) {
        super();
        this._id = _id;
        // One value fills every text field, country_id included, so MobileCodes(5L, "+92") holds
        // "+92" in all four.
        this.code = this.code_ar = this.code_ur = this.country_id = code;
    }

    public Long get_id() {
        return (_id == null) ? Long.valueOf(-1L) : _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public String getCode() {
        return (code == null) ? "" : code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode_ar() {
        return (code_ar == null) ? "" : code_ar;
    }

    public void setCode_ar(String code_ar) {
        this.code_ar = code_ar;
    }

    public String getCode_ur() {
        return (code_ur == null) ? "" : code_ur;
    }

    public void setCode_ur(String code_ur) {
        this.code_ur = code_ur;
    }

    public String getCountry_id() {
        return (country_id == null) ? "" : country_id;
    }

    public void setCountry_id(String country_id) {
        this.country_id = country_id;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares string forms, so IdWrapper("7") matches an entity with _id 7; IdWrapper's own
        // equals hands other objects back here, so the match works in either direction.
        if (obj instanceof IdWrapper) return ((IdWrapper) obj).getId().equals(get_id().toString());
        if (obj instanceof NameWrapper) return ((NameWrapper) obj).getName().equals(getCode().toString());
        // Two entities whose _id is null both read -1 and so compare equal.
        if (obj instanceof MobileCodes) return get_id().equals(((MobileCodes) obj).get_id());
        return super.equals(obj);
    }

    @Override
    public String toString(String lan) {
        // "ar" selects code_ar and "ur" selects code_ur; null or any other tag falls back to code.
        return (null != lan) ? lan.equals("ar") ? getCode_ar() : lan.equals("ur") ? getCode_ur() : getCode() : getCode();
    }
}
