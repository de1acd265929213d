/*
 * Models one selectable filter entry read from JSON by Gson. It carries a server-side selection
 * flag and a separate local checked flag, and entries are ordered by their id string.
 */
package pk.meltatec.models.facet;

import com.google.gson.annotations.SerializedName;

public class Facet implements Comparable {

    @SerializedName("label")
    public String label = "";

    @SerializedName("count")
    public String count = "";

    @SerializedName("id")
    public String facetId = "";

    @SerializedName("isSelected")
    public String isSelected = "";

    @SerializedName("parent_key")
    public String parentKey = "";

    public boolean checked = false;

    /**
     * Uses the raw Comparable, so the argument is cast to Facet, and passing any other type throws
     * ClassCastException.
     */
    @Override
    public int compareTo(Object t) {
        return compareByFacetId((Facet) t);
    }

    public void setParentKey(String parentKey) {
        this.parentKey = parentKey;
    }

    public String getIsSelected() {
        return isSelected;
    }

    /**
     * True only when the flag equals "Y" ignoring case, so "y" is true while null, "" or "N" are
     * false.
     */
    public boolean isSelected() {
        return isSelected != null && isSelected.equalsIgnoreCase("Y");
    }

    public void setIsSelected(String isSelected) {
        this.isSelected = isSelected;
    }


    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getFacetId() {
        return facetId;
    }

    public void setFacetId(String facetId) {
        this.facetId = facetId;
    }

    /**
     * Orders by facetId with String.compareTo, so ids compare as text and "10" sorts before "9". A
     * null own id gives -1, even against another null id. A null argument, or an argument with a
     * null id, gives 1.
     */
    public int compareByFacetId(Facet compared) {
        if (getFacetId() == null) {
            return -1;
        }
        return compared == null || compared.getFacetId() == null ? 1 : getFacetId().compareTo(compared.getFacetId());
    }
}
