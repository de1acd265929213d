/*
 * Lists company job openings, each row showing the company, title, city, display date and a logo.
 * getView reuses rows through CompanyJobsViewHolder and fills them from the CompanyJob at that
 * index. A city string containing any comma is shown as the localized multiple-cities text instead
 * of the raw string. The context is held weakly, so that text is set only while the context still
 * exists. The logo is loaded through Navigator.loadImageForType from the public keyword field with
 * type "company".
 */
package pk.meltatec.adapters2;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mihnati.seeker.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import pk.meltatec.models.companydetail.CompanyJob;
import pk.meltatec.seeker.Navigator;

/**
 * Adapter for company job rows
 *
 */
public class JobOpeningsAdapter extends BaseAdapter {
	/**
	 * Container Context
	 */
	private final WeakReference<Context> contextRef;

    private LayoutInflater inflater;

	/**
	 * Public and read on each bind, so changing it affects rows drawn afterwards.
	 */
	public String keyword="";

	public List<CompanyJob> jobs=new ArrayList<CompanyJob>();

	/**
	 * Constructor
	 *
	 */
	public JobOpeningsAdapter(Context context, List<CompanyJob> items) {
		// Held weakly so the adapter doesn't keep the context alive; getView checks it before each
		// use.
		contextRef = new WeakReference<Context>(context);
        
        inflater = LayoutInflater.from(context);
		// Replaces the default empty list with the caller's list, so both refer to the same list.
		jobs= items;
	}

	/**
	 * Get count of rows
	 */
	@Override
	public int getCount() {
		return jobs.size();
	}

	/**
	 * Returns the job at the given row
	 */
	@Override
	public Object getItem(int index) {
		return jobs.get(index);
	}

	/**
	 * Get ItemId
	 */
	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * Get generic View Params: int index: index of the row View View: view
	 * container ViewGroup viewGroup: container viewGroup
	 */
	@Override
	public View getView(final int index, View view, ViewGroup viewGroup) {

		CompanyJobsViewHolder viewHolder = null;

		if (view == null) {

			view = inflater.inflate(R.layout.row_companies_jobs_item_view, null);

			viewHolder = new CompanyJobsViewHolder();
			viewHolder.companyView= (TextView) view.findViewById(R.id.tv_company);
			viewHolder.titleView= (TextView) view.findViewById(R.id.tv_title);
			viewHolder.cityLayout= (LinearLayout) view.findViewById(R.id.ll_city);
			viewHolder.cityView= (TextView) view.findViewById(R.id.tv_city);
			viewHolder.dateView= (TextView) view.findViewById(R.id.tv_date);
			viewHolder.logoView= (ImageView) view.findViewById(R.id.iv_caompany_logo);

			// RTL alignment is applied only at inflation; recycled rows keep it.
			if (Navigator.isCurrentLocaleRtl()) {
				viewHolder.cityLayout.setGravity(Gravity.RIGHT);
				viewHolder.cityLayout.setGravity(Gravity.RIGHT);
				viewHolder.dateView.setGravity(Gravity.RIGHT);
				viewHolder.companyView.setGravity(Gravity.RIGHT);
				viewHolder.titleView.setGravity(Gravity.RIGHT);
			}

			view.setTag(viewHolder);
		}
		else {
			viewHolder = (CompanyJobsViewHolder) view.getTag();
		}

		CompanyJob item = jobs.get(index);

		viewHolder.companyView.setText(item.getCompanyName());
		viewHolder.titleView.setText(item.getTitle());

		int count=0;
		// When a date exists, the date view shows it, and the city view is written only when the
		// city is non-empty.
		if(!item.getDisplayDate().equals(""))
		{

			if (!item.getCity().equals("")) {
				for (int i = 0; i < item.getCity().length(); i++) {
					// Counts commas; a single comma already means at least two cities, so "A,B"
					// gives a count of 1 and the multiple-cities text.
					if (item.getCity().charAt(i) == ',') {
						count++;
					}
				}
				if (count>0) {
					if (contextRef!=null&&contextRef.get()!=null) {
						viewHolder.cityView.setText(contextRef.get().getString(R.string.multiple_cities));
					}

				} else {
					viewHolder.cityView.setText(item.getCity());
				}
			}
			viewHolder.dateView.setText(item.getDisplayDate());
		}
		else
		{
			viewHolder.dateView.setText("");
			// Shows the raw city first, so the multiple-cities text below overwrites it only when
			// a comma is found.
			viewHolder.cityView.setText(item.getCity());
			// With no display date, the city view shows the city, or the multiple-cities text when there are several.
			if (!item.getCity().equals("")) {

				for (int i = 0; i < item.getCity().length(); i++) {
					if (item.getCity().charAt(i) == ',') {
						count++;
					}
				}
				if (count>0) {
					if (contextRef!=null&&contextRef.get()!=null) {
						viewHolder.cityView.setText(contextRef.get().getString(R.string.multiple_cities));
					}
				}


			}

		}
		// Every row loads from the same keyword with type "company", regardless of the row's item.
		Navigator.loadImageForType(keyword,viewHolder.logoView, "company");

		return view;
	}

	class CompanyJobsViewHolder{
		TextView companyView,titleView, cityView,dateView;
		LinearLayout cityLayout;
		ImageView logoView;
	}


}
