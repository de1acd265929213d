/*
 * Ties the shared custom-dictionary spinner logic to DataDictionaryCustom rows of type
 * DegreeLevel. It supplies one prompt row, which is shown while nothing is chosen and heads the
 * expanded list.
 */
package pk.meltatec.spinner2;

import android.content.Context;

import com.mihnati.seeker.R;

import java.util.ArrayList;
import java.util.List;

import pk.meltatec.sync.database.DataDictionaryCustom;

public class CustomDegreeLevelSpinner extends CustomDictionarySpinnerAdapter {
    public CustomDegreeLevelSpinner(Context context) {
        super(context);
    }

    @Override
    public String getType() {
        return "DegreeLevel";
    }

    @Override
    public List<DataDictionaryCustom> getItems() {
        // The list is built on the first call and kept in items3. Its single row has id -100, and
        // its text joins the select string, a space and the degree level string.
        if (items3 == null) {
            items3 = new ArrayList<>();
            items3.add(new DataDictionaryCustom("-100",
                    getContext().getString(R.string.select)
                            + " " + getContext().getString(R.string.degree_level)));
        }
        return items3;
    }
}
