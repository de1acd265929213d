/*
 * Renders a list of Website entries as profile rows, each showing a title parsed from HTML and a
 * URL, and opens an editing fragment when a row is tapped. getCount treats a null list as empty.
 * getView recycles row views through a ViewHolder stored in the view's tag, and it aligns both
 * text fields to the locale's reading direction only when a row is first inflated. Tapping a row
 * pushes an AddWebsiteFragment, built from the whole list, onto the back stack and shows the
 * activity's navigation.
 */
package pk.meltatec.adapters2;

import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mihnati.seeker.R;

import java.util.List;

import pk.meltatec.fragments.AddWebsiteFragment;
import pk.meltatec.models.skills.Website;
import pk.meltatec.seeker.Navigator;
import pk.meltatec.seeker.ProfileActivity;

public class WebsiteAdapter2 extends BaseAdapter {

	/**
	 * Held by reference from the constructor, so a caller that changes this list must call
	 * notifyDataSetChanged to redraw the rows.
	 */
	private List<Website> websites;
	private ProfileActivity activity;
	
	public WebsiteAdapter2(ProfileActivity activity, List<Website> websites) {
		this.activity = activity;
		this.websites = websites;
	}

	@Override
	public int getCount() {
		return websites == null ? 0 : websites.size();
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return websites.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id, so an entry's id shifts when entries before it are
		// added or removed.
		return position;
	}

	public class ViewHolder
	{
		TextView nameView, urlView;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final ViewHolder holder;

		// Inflation and alignment happen only for new rows, so a recycled row keeps the gravity
		// chosen when it was inflated.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.row_website, parent, false);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.websiteName);
			holder.urlView = (TextView) convertView.findViewById(R.id.websiteUrl);
			
			// Left alignment is the default and is replaced by right alignment for right-to-left
			// locales.
			holder.nameView.setGravity(Gravity.LEFT);
			holder.urlView.setGravity(Gravity.LEFT);
			
			if(Navigator.isCurrentLocaleRtl())
			{
				holder.nameView.setGravity(Gravity.RIGHT);
				holder.urlView.setGravity(Gravity.RIGHT);
			}
			
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// position and holder are final so the Runnable can capture them. Activity.runOnUiThread
		// runs the Runnable at once when called on the UI thread and posts it otherwise.
		activity.runOnUiThread(new Runnable()
    	{
    		public void run() 
    		{
    			holder.nameView.setText(Html.fromHtml(websites.get(position).getWebsiteTitle()));
    			holder.urlView.setText(websites.get(position).getWebsiteUrl());
    		}
    	});
		
		// The listener is set again on every bind. It passes the full list rather than the tapped
		// entry, and it adds the editor into fragment_place under the back-stack name
		// "editWebsite" instead of replacing what is there.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				AddWebsiteFragment websiteFragment = AddWebsiteFragment.newInstance(websites);
				activity.getFragmentManager()
					.beginTransaction()
					.add(R.id.fragment_place, websiteFragment)
					.addToBackStack("editWebsite")
					.commit();
				activity.setNavigationVisible(true);
			}
		});
		
		return convertView;
	}
}
