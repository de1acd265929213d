/*
 * Lazily built singleton that hands a list of facet groups to FacetsTable.insertFacets and returns
 * what it gives back. The result is null only when the table is missing or an exception escapes.
 * Otherwise it is the list of groups that were inserted, which may be shorter than the input.
 */
package pk.meltatec.database.manager;

import android.util.Log;

import java.util.List;

import pk.meltatec.database.schema.FacetsTable;
import pk.meltatec.models.facet.FacetGroup;

public class FacetManager {

    private static FacetManager instance = null;
    private FacetsTable facetTable = null;
    private static final String TAG = FacetManager.class.getCanonicalName();

    public FacetManager() {
        this.facetTable = new FacetsTable();
    }

    public static FacetManager getInstance() {
        if (instance == null) {
            instance = new FacetManager();
        }
        return instance;
    }

    public List<FacetGroup> saveFacets(List<FacetGroup> list){
        // Stays null if the call below never completes.
        List<FacetGroup> facet = null ;
        try {
            if (facetTable != null){

                facet = facetTable.insertFacets(list);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error while initalize Ui and messge ="+e.getMessage());
        }
        return facet;
    }

}
