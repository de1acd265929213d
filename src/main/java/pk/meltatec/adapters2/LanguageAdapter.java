/*
 * Lists a profile's language skills, each row showing the language name and a level label returned
 * by Navigator.getLanguageLevelName for the stored level. Rows are recycled through a view holder
 * kept in the view's tag. The adapter needs the profile activity both to inflate rows and to
 * resolve the level name.
 */
package pk.meltatec.adapters2;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mihnati.seeker.R;

import java.util.List;

import pk.meltatec.models.skills.LanguageSkill;
import pk.meltatec.seeker.Navigator;
import pk.meltatec.seeker.ProfileActivity;

public class LanguageAdapter extends BaseAdapter {

    public class LanguageViewHolder {
        TextView nameView;
        TextView levelView;
    }

    private ProfileActivity activity;
    private List<LanguageSkill> languages;

    public LanguageAdapter(ProfileActivity activity, List<LanguageSkill> languages) {
        this.activity = activity;
        this.languages = languages;
    }

    @Override
    public int getCount() {
        return languages.size();
    }

    @Override
    public Object getItem(int position) {
        return languages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LanguageViewHolder holder;

        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.row_langauge, parent, false);

            holder = new LanguageViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.lanName);
            holder.levelView = (TextView) convertView.findViewById(R.id.lanLevel);

            // In right-to-left locales the name goes right and the level left, which keeps them on
            // opposite sides; this is set once per inflated row.
            if (Navigator.isCurrentLocaleRtl()) {
                holder.levelView.setGravity(Gravity.LEFT);
                holder.nameView.setGravity(Gravity.RIGHT);
            }

            convertView.setTag(holder);
        }
        else {
            holder = (LanguageViewHolder) convertView.getTag();
        }

        final LanguageViewHolder holderRef = holder;
        // Called from getView on the UI thread, so the runnable runs immediately and the row is
        // filled before it is returned.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                holderRef.nameView.setText(languages.get(position).getLanguageName());
                holderRef.levelView.setText(Navigator.getLanguageLevelName(activity, languages.get(position).getLevel()));
            }
        });

        return convertView;
    }

}
