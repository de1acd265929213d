/*
 * Holds one data dictionary row, with Gson names on its fields for JSON and fields that match the
 * table columns. Every getter turns a null field into "" or 0, so readers never see null. equals
 * compares by id, or by name against a name wrapper, and toString returns the name in the
 * requested language.
 */
package pk.meltatec.sync.database;

import com.google.gson.annotations.SerializedName;

/**
 * Entity mapped to table "DATA_DICTIONARY".
 */
public class DataDictionary extends SyncTable {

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
    @SerializedName("order_by")
    private Integer order_by;
    @SerializedName("parent_id")
    private String parent_id;

    public DataDictionary() {
    }

    public DataDictionary(String _id) {
        this._id = _id;
    }

    /**
     * Seeds every text field but parent_id from name and sets order_by to 0, leaving parent_id
     * null; for example ("7", "Red") gives name, name_ar, name_ur and type all "Red".
     */
    public DataDictionary(String _id, String name) {
        this._id = _id;
        this.name = name;
        this.name_ar = name;
        this.name_ur = name;
        this.type = name;
        this.order_by = 0;
    }

    public DataDictionary(String _id, String name, String name_ar, String name_ur, String type, Integer order_by, String parent_id) {
        this._id = _id;
        this.name = name;
        this.name_ar = name_ar;
        this.name_ur = name_ur;
        this.type = type;
        this.order_by = order_by;
        this.parent_id = parent_id;
    }

    /**
     * Returns "" for a null id, so in equals two entries that both lack an id compare equal.
     */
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

    public Integer getOrder_by() {
        return order_by == null ? 0 : order_by;
    }

    public void setOrder_by(Integer order_by) {
        this.order_by = order_by;
    }

    public String getParent_id() {
        return parent_id == null ? "" : parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof IdWrapper) {
            return ((IdWrapper) o).getId().equals(get_id().toString());
        } else if (o instanceof NameWrapper) {
            return ((NameWrapper) o).getName().equals(getName().toString());
        } else if (o instanceof DataDictionary) {
            return this.get_id().equals(((DataDictionary) o).get_id());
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
