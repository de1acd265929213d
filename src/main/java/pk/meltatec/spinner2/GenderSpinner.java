/*
 * Offers Gender dictionary rows through the shared spinner logic. It supplies one prompt row, and
 * it filters out the row with id 789 both after the expanded load and in the id and name queries.
 */
package pk.meltatec.spinner2;

import android.content.Context;

import com.mihnati.seeker.R;

import java.util.ArrayList;
import java.util.List;

import pk.meltatec.sync.database.DataDictionary;

public class GenderSpinner extends DictionarySpinnerAdapter {
    public GenderSpinner(Context context) {
        super(context);
    }

    @Override
    public String getType() {
        return "Gender";
    }

    @Override
    public List<DataDictionary> getItems() {
        if (items2 == null) {
            items2 = new ArrayList<>();
            items2.add(new DataDictionary("-100",
                    getContext().getString(R.string.select)
                            + " " + getContext().getString(R.string.gender)));
        }
        return items2;
    }

    /**
     * Runs the base load and lookup first, then removes the excluded row and remaps the result.
     * For example, a base index of 4 with the excluded row at 2 becomes 3, and a request for the
     * excluded row itself returns -1.
     */
    @Override
    public int findIndexExpanded(String o) {
        int index = super.findIndexExpanded(o);
        // the entry with id 789 is not offered as a choice
        int prohibitedIndex = indexOfWrapped("789", 1);
        if (prohibitedIndex > -1) removeItem(getDictionaryAt(prohibitedIndex));
        // Rows after the removed one move up by one.
        return index == prohibitedIndex ? -1 : prohibitedIndex > -1 && index > prohibitedIndex ? index - 1 : index;
    }

    @Override
    protected DataDictionary findById(Context context, String id) {
        // Returning null here makes findIndexById fall through to getItems() and then to the
        // default row.
        DataDictionary d = super.findById(context, id);
        if (d != null && d.get_id().equals("789")) return null;
        return d;
    }

    @Override
    protected DataDictionary findByName(Context context, String name) {
        // Does the same for name lookups.
        DataDictionary d = super.findByName(context, name);
        if (d != null && d.get_id().equals("789")) return null;
        return d;
    }
}
