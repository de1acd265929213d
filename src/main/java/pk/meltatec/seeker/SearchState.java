/*
 * Holds search inputs and job lists; the counters and lists are static, so every instance shares
 * them. Constructing a SearchState empties the featured, recommended and latest lists. clear
 * resets the instance fields, counters and tags, and every list except latestJobs.
 */
package pk.meltatec.seeker;

import java.util.ArrayList;

import pk.meltatec.models.jobs2.JobItem;

public class SearchState {

	private String keyword = "";
	private String location = "";
	public static Integer totalJobs = 0;
	public static Integer totalPages = 0;
	public static Integer resultCount = 0;

	public static ArrayList<JobItem> featuredJobs = new ArrayList<JobItem>();
	public static ArrayList<JobItem> recommendedJobs = new ArrayList<JobItem>();
	public static ArrayList<JobItem> latestJobs = new ArrayList<>();
	public static ArrayList<JobItem> shortlistedJobs = new ArrayList<>();
	public static ArrayList<JobItem> hiddenJobs = new ArrayList<>();

	public static ArrayList<String> searchTags = new ArrayList<String>();
	private Integer page = 0;
	public static Integer pageCount = 0;

	public SearchState() {
		setKeyword("");
		setLocation("");

		// A new instance wipes results that other instances still reference, since these lists are
		// static.
		featuredJobs.clear();
		recommendedJobs.clear();
		latestJobs.clear();
	}

	public void clear() {
		keyword = "";
		location = "";
		page = 0;

		featuredJobs.clear();
		recommendedJobs.clear();
		shortlistedJobs.clear();
		hiddenJobs.clear();

		searchTags.clear();
		totalJobs = 0;
		totalPages = 0;
		resultCount = 0;
		pageCount = 0;
	}

	public void setKeyword(String value) {
		keyword = value;
	}

	public void setLocation(String value) {
		location = value;
	}

}
