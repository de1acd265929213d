/*
 * Shows a ProfileActivity's projects as rows, each with a title and an image loaded from the
 * project's URL, with a placeholder visible until the load finishes. The list given to the
 * constructor is used and changed in place. Removing or adding a project edits that list and calls
 * notifyDataSetChanged, and adding also re-sorts it so current projects come first. Tapping a row
 * opens AddProjectFragment for that project and position on the activity's fragment stack.
 */
package pk.meltatec.adapters2;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mihnati.seeker.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pk.meltatec.fragments.AddProjectFragment;
import pk.meltatec.models.skills.Project;
import pk.meltatec.seeker.Navigator;
import pk.meltatec.seeker.ProfileActivity;

public class ProjectListAdapter extends BaseAdapter {
	private List<Project> projects;
	private ProfileActivity activity;

	public ProjectListAdapter(ProfileActivity activity, List<Project> projectsList) {
		this.activity = activity;

		this.projects = projectsList;
	}

	/**
	 * Sorts the list in place, newest first. Projects marked present come before the rest and are
	 * compared by start date; the others are compared by end date. Each date is compared as year,
	 * then month, taken from its first two dash-separated parts. Example: present projects
	 * starting 2019-07 and 2019-03 keep that order, and a past project ending 2021-01 goes after
	 * both. Each date needs at least two numeric parts, or parseInt or the array index throws.
	 */
	public void sortProjects() {

		Collections.sort(projects, new Comparator() {
			@Override
			public int compare(Object lhs1, Object rhs1) {
				Project lhs = (Project) lhs1;
				Project rhs = (Project) rhs1;
				if (rhs.isPresent() && lhs.isPresent()) {
					if (Integer.parseInt(lhs.getStartDate().split("-")[0]) > Integer.parseInt(rhs.getStartDate().split("-")[0]))
						return -1;
					else if (Integer.parseInt(lhs.getStartDate().split("-")[0]) < Integer.parseInt(rhs.getStartDate().split("-")[0]))
						return 1;
					else if (Integer.parseInt(lhs.getStartDate().split("-")[1]) > Integer.parseInt(rhs.getStartDate().split("-")[1]))
						return -1;
					else if (Integer.parseInt(lhs.getStartDate().split("-")[1]) < Integer.parseInt(rhs.getStartDate().split("-")[1]))
						return 1;
					return 0;
				}
				if (rhs.isPresent()) {
					return 1;
				} else if (lhs.isPresent()) {
					return -1;
				} else {
					if (Integer.parseInt(lhs.getEndDate().split("-")[0]) > Integer.parseInt(rhs.getEndDate().split("-")[0])) {
						return -1;
					} else if (Integer.parseInt(lhs.getEndDate().split("-")[0]) < Integer.parseInt(rhs.getEndDate().split("-")[0])) {
						return 1;
					} else if (Integer.parseInt(lhs.getEndDate().split("-")[1]) > Integer.parseInt(rhs.getEndDate().split("-")[1])) {
						return -1;
					} else if (Integer.parseInt(lhs.getEndDate().split("-")[1]) < Integer.parseInt(rhs.getEndDate().split("-")[1])) {
						return 1;
					}
					return 0;
				}

			}
		});
	}

	/**
	 * Removes by index, so pos must be within the list.
	 */
	public void removeProjectAt(int pos) {
		projects.remove(pos);
		this.notifyDataSetChanged();
	}

	/**
	 * Removes the first element equal to the given project, per List.remove(Object); if none
	 * matches, the list is unchanged but listeners are still notified.
	 */
	public void removeProject(Project pId) {
		projects.remove(pId);
		this.notifyDataSetChanged();
	}

	public void addProject(Project pId) {
		// Inserting at the front before a stable sort keeps the new project ahead of existing ones
		// with the same dates.
		projects.add(0, pId);
		sortProjects();
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return projects.size();
	}

	@Override
	public Object getItem(int pos) {
		return projects.get(pos);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View projectItemRow, ViewGroup parent) {
		ProjectViewHolder holder;
		// Holder views and RTL title gravity are set up only when a row is inflated; recycled rows
		// reuse them from the tag.
		if (projectItemRow == null) {
			projectItemRow = this.activity.getLayoutInflater().inflate(R.layout.row_project, parent,false);
			holder = new ProjectViewHolder();
			holder.projectImage = (ImageView) projectItemRow.findViewById(R.id.ivProject);
			holder.placeholderImage = (ImageView) projectItemRow.findViewById(R.id.ivPlaceHolder);
			holder.title = (TextView) projectItemRow.findViewById(R.id.tvProjectTitle);
			if (Navigator.isCurrentLocaleRtl()) {
				holder.title.setGravity(Gravity.RIGHT);
			}
			projectItemRow.setTag(holder);
		} else holder = (ProjectViewHolder) projectItemRow.getTag();
		final Project project = projects.get(position);
		// The listener is replaced on every bind, so a recycled row edits the project now at this
		// position; the fragment is added, not replaced, under the back-stack name editExperience.
		projectItemRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AddProjectFragment fragment = AddProjectFragment.newInstance(project, position);
				activity.getSupportFragmentManager().beginTransaction().add(R.id.fragment_place, fragment, "editExperience")
						.addToBackStack("editExperience").commit();
				activity.setNavigationVisible(true);
			}
		});

		// The ivProject tag remembers the URL this view shows or is loading. A load starts only
		// for a non-empty URL when the view has no drawable, or its tag is absent, empty or a
		// different URL. A matching tag with a drawable leaves the row as it is.
		if (!project.getImageUrl().equals("") &&
				(holder.projectImage.getDrawable() == null || holder.projectImage.getTag(R.id.ivProject)==null || holder.projectImage.getTag(R.id.ivProject).equals("") || !holder.projectImage.getTag(R.id.ivProject).equals(project.getImageUrl()))) {
			holder.projectImage.setImageDrawable(this.activity.getResources().getDrawable(R.color.transparent));
			holder.projectImage.setTag(R.id.ivProject, project.getImageUrl());
			holder.placeholderImage.setVisibility(View.VISIBLE);
			holder.projectImage.setVisibility(View.INVISIBLE);
			Navigator.setPlainImageOptions();
			final ProjectViewHolder mHolder = holder;
			Navigator.imageLoader.displayImage(project.getImageUrl(), holder.projectImage, Navigator.defaultImageOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					 mHolder.placeholderImage.setVisibility(View.VISIBLE);
                     mHolder.projectImage.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
					 mHolder.placeholderImage.setVisibility(View.VISIBLE);
                     mHolder.projectImage.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// A recycled row may be rebound to another project before this load ends, so
					// the image is revealed only when both the URI and the view's tag still match
					// this project; otherwise the view is cleared and its tag reset, so the next
					// bind loads again.
					if (imageUri.equals( project.getImageUrl()) &&
							view.getTag(R.id.ivProject)!=null &&
							view.getTag(R.id.ivProject).equals(project.getImageUrl())) {
						 mHolder.placeholderImage.setVisibility(View.INVISIBLE);
                         mHolder.projectImage.setVisibility(View.VISIBLE);
					}
					else {
						if (view instanceof ImageView){
							((ImageView)view).setImageDrawable(ProjectListAdapter.this.activity.getResources().getDrawable(R.color.transparent));
						}
						view.setTag(R.id.ivProject, null);
					}
				}
			});
		}
		else if(project.getImageUrl().equals("")){
			// A project without an image clears any URL left over from a recycled row and shows
			// only the placeholder.
			holder.projectImage.setTag(R.id.ivProject, null);
			holder.projectImage.setImageDrawable(this.activity.getResources().getDrawable(R.color.transparent));
			holder.placeholderImage.setVisibility(View.VISIBLE);
			holder.projectImage.setVisibility(View.INVISIBLE);
		}
		holder.title.setText(project.getProjectTitle());
		return projectItemRow;
	}

	public class ProjectViewHolder {
		TextView title;
		ImageView projectImage,placeholderImage;

	}
}
