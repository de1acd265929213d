/*
 * Lazily built singleton that forwards child facets and their parent key to
 * FacetsChildTable.insertChildren. It logs and swallows any exception, so callers get no sign of
 * whether the rows were saved. The table object is created once in the constructor and reused for
 * every call.
 */
package pk.meltatec.database.manager;

import android.util.Log;

import java.util.List;

import pk.meltatec.database.schema.FacetsChildTable;
import pk.meltatec.models.facet.Facet;

public class FacetChildManager {

    private static FacetChildManager instance = null;
    private FacetsChildTable facetChildTable = null;
    private static final String TAG = FacetChildManager.class.getCanonicalName();

    public FacetChildManager() {
        this.facetChildTable = new FacetsChildTable();
    }

    public static FacetChildManager getInstance() {
        if (instance == null) {
            instance = new FacetChildManager();
        }
        return instance;
    }

    public void saveFacetChildren(String key,List<Facet> children){
        try {
            // Always set by the constructor, so this check only guards against a later
            // reassignment.
            if (facetChildTable != null){
                facetChildTable.insertChildren(key, children);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error while initalize Ui and messge ="+e.getMessage());
        }
    }

}
