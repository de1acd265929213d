/*
 * Holds one custom data dictionary row, shaped like the plain dictionary entry but with a web_id
 * where that one has a parent id. Getters map null text to "" and a null order to 0, so readers
 * never see null. equals compares by id, or by name against a name wrapper, and toString returns
 * the name for the given language.
 */
package pk.meltatec.sync.database;

import com.google.gson.annotations.SerializedName;

/**
 * Entity mapped to table "DATA_DICTIONARY_CUSTOM".
 */
public class DataDictionaryCustom extends SyncTable {

    @SerializedName("id")
    private String _id;
    @SerializedName("name")
    private String name;
    @SerializedName("name_ar")
    private String name_ar;
    @SerializedName("name_ur")
    private String name_ur;
    @SerializedName("type")
    private String type;
    @SerializedName("web_id")
    private String web_id;
    @SerializedName("order_by")
    private Integer order_by;

    public DataDictionaryCustom() {
    }

    public DataDictionaryCustom(String _id) {
        this._id = _id;
    }

    /**
     * Copies name into every text field, web_id included, and sets order_by to 0; ("3", "Other")
     * thus yields name, name_ar, name_ur, type and web_id all "Other".
     */
    public DataDictionaryCustom(String _id, String name) {
        this._id = _id;
        this.name = name;
        this.name_ar = name;
        this.name_ur = name;
        this.type = name;
        this.web_id = name;
        this.order_by = 0;
    }

    public DataDictionaryCustom(String _id, String name, String name_ar, String name_ur, String type, String web_id, Integer order_by) {
        this._id = _id;
        this.name = name;
        this.name_ar = name_ar;
        this.name_ur = name_ur;
        this.type = type;
        this.web_id = web_id;
        this.order_by = order_by;
    }

    public String get_id() {
        return _id == null ? "" : _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName_ar() {
        return name_ar == null ? "" : name_ar;
    }

    public void setName_ar(String name_ar) {
        this.name_ar = name_ar;
    }

    public String getName_ur() {
        return name_ur == null ? "" : name_ur;
    }

    public void setName_ur(String name_ur) {
        this.name_ur = name_ur;
    }

    public String getType() {
        return type == null ? "" : type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getWeb_id() {
        return web_id == null ? "" : web_id;
    }

    public void setWeb_id(String web_id) {
        this.web_id = web_id;
    }

    public Integer getOrder_by() {
        return order_by == null ? 0 : order_by;
    }

    public void setOrder_by(Integer order_by) {
        this.order_by = order_by;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof IdWrapper) {
            return ((IdWrapper) o).getId().equals(get_id().toString());
        } else if (o instanceof NameWrapper) {
            return ((NameWrapper) o).getName().equals(getName().toString());
        } else if (o instanceof DataDictionaryCustom) {
            return this.get_id().equals(((DataDictionaryCustom) o).get_id());
        } else {
            return super.equals(o);
        }
    }

    @Override
    public String toString(String langCode) {
        if (langCode == null) {
            return getName();
        }

        if (langCode.equals("ar")) {
            return getName_ar();
        } else if (langCode.equals("ur")) {
            return getName_ur();
        } else {
            return getName();
        }
    }
}
