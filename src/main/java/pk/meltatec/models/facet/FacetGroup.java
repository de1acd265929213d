/*
 * Groups a titled, keyed list of Facet entries parsed from JSON, together with an action string
 * and a local expanded flag that holds display state.
 */
package pk.meltatec.models.facet;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class FacetGroup {
    @SerializedName("title")
    private String title = "";

    @SerializedName("key")
    private String key = "";

    @SerializedName("action")
    private String action = "";

    public boolean expanded = false;

    /**
     * Starts as an empty list, so a reply without "facets" still gives a non-null list. setFacets
     * replaces the list reference itself, and it accepts null.
     */
    @SerializedName("facets")
    public List<Facet> facets = new ArrayList<>();

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public List<Facet> getFacets() {
        return facets;
    }

    public void setFacets(List<Facet> facets) {
        this.facets = facets;
    }
}
