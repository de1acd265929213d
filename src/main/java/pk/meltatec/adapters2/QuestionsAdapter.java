/*
 * Renders each QuestionItem as a heading with a Spinner of its answers, and writes the selected
 * answer's id and text back into the question. The willingToRelocate question depends on the
 * job_city answer. While the chosen job city matches the user's own city, or nothing is chosen, it
 * is removed from the shared list; otherwise it is put back at its original index. The constructor
 * applies this rule once and each job_city selection applies it again, calling the change listener
 * whenever the list changes.
 */
package pk.meltatec.adapters2;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mihnati.seeker.R;
import com.rey.material.widget.Spinner;

import java.util.List;

import pk.meltatec.callbacks.Actionable;
import pk.meltatec.models.questionnaire.QuestionItem;
import pk.meltatec.seeker.Navigator;
import pk.meltatec.seeker.UserPreferences;

public class QuestionsAdapter extends BaseAdapter {

    Context context;
    /**
     * The user's city id as text, looked up from the city name in UserPreferences and compared
     * with job_city answer ids.
     */
    private final String userCity;

    private List<QuestionItem> questions;
    private Activity activity;
    private QuestionItem relocateQuestion;
    /**
     * Index the relocate question had at construction, or -1 when it is absent; reinsertion puts
     * it back at this same index.
     */
    private int relocateIndex;
    private QuestionItem jobCityQuestion;
    /**
     * True while the relocate question is in the list, so removal and reinsertion each happen once
     * per change of state.
     */
    private boolean relocateAdded;
    private Actionable changeListener;

    public QuestionsAdapter(Activity activity, List<QuestionItem> questions) {
        this.activity = activity;
        this.context = activity;
        this.questions = questions;

        this.userCity = "" + Navigator.getCityIdByName(this.activity, UserPreferences.getInstance(activity).getCity());

        jobCityQuestion = null;
        relocateQuestion = null;
        relocateIndex = -1;
        // If several questions share an id, the last one found wins.
        for (int i = 0; i < questions.size(); i++) {
            if (questions.get(i).getQuestionId().equals("willingToRelocate")) {
                relocateQuestion = questions.get(i);
                relocateIndex = i;
                relocateAdded = true;
            } else if (questions.get(i).getQuestionId().equals("job_city")) {
                this.jobCityQuestion = questions.get(i);
            }
        }

        // Runs before any change listener can be set, so a removal here happens without
        // notification.
        updateRelocateQuestion();
    }

    @Override
    public int getCount() {
        return (this.questions == null ?
                0 :
                this.questions.size());
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return this.questions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final DropdownViewHolder holder;

        if (convertView == null) {
            final LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.dynamic_dropdown_view, parent, false);
            holder = new DropdownViewHolder();
            convertView.setTag(holder);
            holder.heading = (TextView) convertView.findViewById(R.id.tv_heading);
            holder.spinner = (Spinner) convertView.findViewById(R.id.sp_question);

            holder.heading.setGravity(Gravity.LEFT);
            holder.spinner.setGravity(Gravity.LEFT);
            if (Navigator.isCurrentLocaleRtl()) {
                holder.heading.setGravity(Gravity.RIGHT);
                holder.spinner.setGravity(Gravity.RIGHT);
            }
        } else {
            holder = (DropdownViewHolder) convertView.getTag();
        }

        // The tag carries this row's question index into the selection callback, whose own
        // position parameter is the answer index within the spinner.
        holder.spinner.setTag(position);
        this.spinnerAdapter = (InstituteAdapter) holder.spinner.getAdapter();

        final QuestionItem question = questions.get(position);
        // Each bind gives the spinner a new adapter over this question's answers, replacing any
        // left from a recycled row.
        holder.spinner.setAdapter(new InstituteAdapter(this.context, questions.get(position).getMetaData()));

        if (this.spinnerAdapter == null) {
            this.spinnerAdapter = new InstituteAdapter(this.context, questions.get(position).getMetaData());
            holder.spinner.setAdapter(this.spinnerAdapter);
        }
        holder.heading.setText(question.getQuestion());
        holder.spinner.setOnItemClickListener(new Spinner.OnItemClickListener() {
            @Override
            public boolean onItemClick(Spinner parent, View view, int position, long id) {
                // Example: picking answer 2 on the row tagged 4 copies answer 2's id and text into
                // question 4.
                int index = (Integer) parent.getTag();
                questions.get(index).setUserInfoId(questions.get(index).getMetaData().get(position).getAnswerId());
                questions.get(index).setUserInfo(questions.get(index).getMetaData().get(position).getAnswer());
                // Only job_city answers affect whether the relocate question is shown.
                if (question.getQuestionId().equals("job_city")) {
                    updateRelocateQuestion();
                }
                return true;
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {/* consume clicks on the row */}
        });
        return convertView;
    }

    private InstituteAdapter spinnerAdapter;

    public class DropdownViewHolder {
        TextView heading;
        Spinner spinner;
    }

    private void updateRelocateQuestion() {
        // Example with user city id 5: a job_city answer id of 5, or an empty one, removes the
        // relocate question, and 8 puts it back. The adapter doesn't call notifyDataSetChanged
        // here, so the change listener is the only signal.
        if (relocateIndex > -1 &&
                jobCityQuestion != null) {
            if (jobCityQuestion.getUserInfoId().equals(userCity) ||
                    jobCityQuestion.getUserInfoId().equals("")) {
                if (relocateAdded) {
                    questions.remove(relocateIndex);
                    relocateAdded = false;
                    if (changeListener != null)
                        changeListener.perform();
                }
            } else {
                if (!relocateAdded) {
                    relocateAdded = true;
                    questions.add(relocateIndex, relocateQuestion);
                    if (changeListener != null)
                        changeListener.perform();
                }
            }
        }
    }

    public void setChangeListener(Actionable able) {
        this.changeListener = able;
    }
}
