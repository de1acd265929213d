/*
 * Ties the shared dictionary spinner logic to rows of type feedbackType. It supplies one prompt
 * row, which is shown while nothing is chosen and heads the expanded list.
 */
package pk.meltatec.spinner2;

import android.content.Context;

import com.mihnati.seeker.R;

import java.util.ArrayList;
import java.util.List;

import pk.meltatec.sync.database.DataDictionary;

public class FeedbackTypeSpinner extends DictionarySpinnerAdapter {
    public FeedbackTypeSpinner(Context context) {
        super(context);
    }

    @Override
    public String getType() {
        return "feedbackType";
    }

    @Override
    public List<DataDictionary> getItems() {
        // The list is built on the first call and then reused. Its single row has id -100, and its
        // text joins the select string, a space and the feedback type string.
        if (items2 == null) {
            items2 = new ArrayList<>();
            items2.add(new DataDictionary("-100",
                    getContext().getString(R.string.select)
                            + " " + getContext().getString(R.string.feedback_type)));
        }
        return items2;
    }
}
