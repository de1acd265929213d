/*
 * Feeds a spinner with QuestionAnswer items, showing each item's answer text in both the closed
 * view and the drop-down list. The adapter keeps the list it is given, so the caller's later
 * changes show after notifyDataSetChanged. Position 0 is drawn in a lighter colour, as a prompt.
 */
package pk.meltatec.adapters2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mihnati.seeker.R;
import com.rey.material.widget.TextView;

import java.util.ArrayList;

import pk.meltatec.models.questionnaire.QuestionAnswer;

public class InstituteAdapter extends BaseAdapter {

    private Context context;

    private ArrayList<QuestionAnswer> institutes;

    public InstituteAdapter(Context paramContext, ArrayList<QuestionAnswer> paramInstitutesList) {
        this.context = paramContext;
        this.institutes = new ArrayList<QuestionAnswer>();
        // The empty list made above is replaced at once, so institutes is whatever the caller
        // passed, possibly null, which getCount and getInstitute allow for.
        this.institutes = paramInstitutesList;
    }

    @Override
    public int getCount() {
        return (institutes != null ? institutes.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        return getInstitute(position);
    }

    public QuestionAnswer getInstitute(int position) {
        return (institutes != null ? institutes.get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView( final int position, View view, ViewGroup parent) {

        // A position past the end yields a blank View instead of throwing.
        if(institutes.size() <= position)
            return new View(context);
        QuestionAnswer answerModel = institutes.get(position);
        if(view == null) {
            view = ((LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_spn_institute, null);

        }
        TextView tvName = (TextView) view.findViewById(R.id.row_spn_tv);
        tvName.setText(answerModel.getAnswer().toString());

        if (position == 0)
        {
            // Position 0 gets the lighter colour and every other row the regular one; the colour
            // is set on each bind because views are reused.
            tvName.setTextColor(tvName.getResources().getColor(R.color.semi_gray_seeker));
        }
        else
        {
            tvName.setTextColor(tvName.getResources().getColor(R.color.gray_seeker));

        }
        return view;
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
        QuestionAnswer answerModel = institutes.get(position);

        // Inflates a new row on every call instead of reusing the passed view.
        view = ((LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_spn_institutes_dropdown, null);

        TextView tvName = (TextView) view.findViewById(R.id.row_spn_tv);
        tvName.setText(answerModel.getAnswer().toString());
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
