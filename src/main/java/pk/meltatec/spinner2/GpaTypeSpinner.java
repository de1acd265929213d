/*
 * Ties the shared dictionary spinner logic to rows of type GpaType. It draws each row with the
 * row_spn_out_of layout and supplies one prompt row.
 */
package pk.meltatec.spinner2;

import android.content.Context;

import com.mihnati.seeker.R;

import java.util.ArrayList;
import java.util.List;

import pk.meltatec.sync.database.DataDictionary;

public class GpaTypeSpinner extends DictionarySpinnerAdapter {
    public GpaTypeSpinner(Context context) {
        super(context, R.layout.row_spn_out_of);
    }

    @Override
    public String getType() {
        return "GpaType";
    }

    @Override
    public List<DataDictionary> getItems() {
        // The list is built on the first call and then reused. Its single row has id -100, and its
        // text joins the select string, a space and the result-out-of string.
        if (items2 == null) {
            items2 = new ArrayList<>();
            items2.add(new DataDictionary("-100",
                    getContext().getString(R.string.select)
                            + " " + getContext().getString(R.string.resultoutof)));
        }
        return items2;
    }
}
