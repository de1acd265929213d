/*
 * Ties the shared dictionary spinner logic to rows of type Iqama. It supplies one prompt row,
 * which is shown while nothing is chosen and heads the expanded list.
 */
package pk.meltatec.spinner2;

import android.content.Context;

import com.mihnati.seeker.R;

import java.util.ArrayList;
import java.util.List;

import pk.meltatec.sync.database.DataDictionary;

public class IqamaSpinner extends DictionarySpinnerAdapter {
    public IqamaSpinner(Context context) {
        super(context);
    }

    @Override
    public String getType() {
        return "Iqama";
    }

    @Override
    public List<DataDictionary> getItems() {
        // The list is built on the first call and then reused. Its single row has id -100, and its
        // text joins the select string, a space and the iqama status string.
        if (items2 == null) {
            items2 = new ArrayList<>();
            items2.add(new DataDictionary("-100",
                    getContext().getString(R.string.select)
                            + " " + getContext().getString(R.string.iqama_status)));
        }
        return items2;
    }
}
