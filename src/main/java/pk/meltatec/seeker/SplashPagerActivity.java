/*
 * Runs a full-screen intro pager of wizard pages, with login, sign-up and search entries that each
 * start another activity and close this one. onCreate binds the views, wires the entry buttons and
 * hands the list of drawable ids to ImagePagerAdapter, which builds each page's image and texts. A
 * page-change listener swaps the dot indicator image to match the selected page. showEvents lays
 * an events fragment over the pager and leaves full screen. onBackPressed walks that fragment
 * stack back and restores full screen when it empties, and messages go to the layout's SnackBar
 * through showMessage.
 */
package pk.meltatec.seeker;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mihnati.seeker.R;
import com.rey.material.widget.SnackBar;

import java.util.ArrayList;

import pk.meltatec.callbacks.Checkable;
import pk.meltatec.callbacks.Finishable;
import pk.meltatec.callbacks.MessageDisplay;
import pk.meltatec.fragments.EventsListFragment;

public class SplashPagerActivity extends HostActivity implements MessageDisplay
{
	ViewPager pager;

	Button loginButton;

	Button signUpButton;

	TextView searchNowText;

	/**
	 * Read from the "startFromPageNo" extra, 1 when absent; the pager itself is always set to page
	 * 0.
	 */
	Integer startPage;

	/**
	 * Drawable ids of the wizard pages in page order; the adapter receives this same list, so a
	 * page position indexes it directly.
	 */
	ArrayList<Integer> imageIds = new ArrayList<>();

	ImageView pagerCircle;

	/**
	 * Holds the "type" extra when the launching intent carries one, and stays empty otherwise.
	 */
	private String type = "";

	private LinearLayout upcomingEventsLayout;

	private Toolbar toolbar;

	/**
	 * Container of the events fragment; showEvents makes it visible and onBackPressed hides it
	 * when the last back-stack entry is popped.
	 */
	private ViewGroup fragmentView;

	private SnackBar snackBar;

	private SplashPagerActivity activity;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Full screen is the starting state; showEvents leaves it and onBackPressed returns to it.
		setFullScreen(true);

		setContentView(R.layout.splash_image_pager);

		snackBar = (SnackBar) findViewById(R.id.main_sn);

		pagerCircle = (ImageView) findViewById(R.id.iv_pager_circle);

		loginButton = (Button) findViewById(R.id.btn_log_in);

		signUpButton = (Button) findViewById(R.id.btn_sign_up);

		searchNowText = (TextView) findViewById(R.id.tv_search_now);

		upcomingEventsLayout = (LinearLayout) findViewById(R.id.ll_show_upcoming_events);

		fragmentView = (ViewGroup) findViewById(R.id.rl_fragment_view);

		toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);

		setSupportActionBar(toolbar);

		// With no stored events the row turns INVISIBLE rather than GONE, so it still takes its
		// space in the layout.
		if (AppSettings.getInstance(getBaseActivity()).getEventCount() < 1)
			upcomingEventsLayout.setVisibility(View.INVISIBLE);

		// Each entry button passes null as the view, since the show methods do not read their
		// argument.
		loginButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				showLoginMainScreen(null);
			}
		});

		signUpButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				showSignUpScreen(null);
			}
		});

		searchNowText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				showSearchMainScreen(null);
			}
		});


		// Both operands are literal strings, so the first comparison holds and the events row is
		// hidden whatever the stored event count.
		if ("Brightpath".equalsIgnoreCase("Brightpath") || "Brightpath".equalsIgnoreCase("Meetwell"))
			upcomingEventsLayout.setVisibility(View.INVISIBLE);

		Bundle extras = getIntent().getExtras();
		assert extras != null;
		startPage = getIntent().getIntExtra("startFromPageNo", 1);
		activity = this;

		imageIds.add(R.drawable.wizard_1);
		imageIds.add(R.drawable.wizard_2);
		imageIds.add(R.drawable.wizard_3);

		// The same literal test hides the dot indicator, matching the single page that getCount
		// reports.
		if ("Brightpath".equalsIgnoreCase("Brightpath") || "Brightpath".equalsIgnoreCase("Meetwell"))
			pagerCircle.setVisibility(View.GONE);

		if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("type"))
		{
			type = getIntent().getExtras().getString("type");
		}

		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter(imageIds));

		//start bind view pager indicator
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}

			// Positions 0 to 2 map to the three indicator images; any other position leaves the
			// current image in place.
			@Override
			public void onPageSelected(int pos)
			{
				switch (pos)
				{
					case 0:
						pagerCircle.setImageResource(R.drawable.circle_one);
						break;
					case 1:
						pagerCircle.setImageResource(R.drawable.circle_two);
						break;
					case 2:
						pagerCircle.setImageResource(R.drawable.circle_three);
						break;
					default:
						break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0)
			{
			}
		});
		//end

		pager.setCurrentItem(0);
	}

	@Override
	public SnackBar getSnackBar()
	{
		return snackBar;
	}

	@Override
	public void showMessage(String msg)
	{
		Navigator.hideKeyboard(this);
		// Each call applies the multi-line, no-action style before setting the text, so a style
		// applied elsewhere to the same bar does not carry over.
		snackBar.applyStyle(R.style.SnackBarMultiLineWithoutAction);
		snackBar.text(msg);
		snackBar.show();
	}

	/**
	 * With more than one entry on the back stack, the top fragment is told first, then the one
	 * beneath it, and only then is the top popped. With exactly one, the events container closes and
	 * full screen returns, undoing showEvents.
	 */
	@Override
	public void onBackPressed()
	{
		if (getSupportFragmentManager().getBackStackEntryCount() > 1)
		{

			Fragment pf = getSupportFragmentManager().findFragmentByTag(getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName());
			if (pf != null)
			{
				Fragment parent;
				if (pf instanceof Checkable)
					((Checkable) pf).isChecked();
				// Index count - 2 is the entry beneath the top one; with 3 entries that is index
				// 1. A parent that is not Finishable is only logged.
				parent = getSupportFragmentManager().findFragmentByTag(getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 2).getName());
				if (parent instanceof Finishable)
					((Finishable) parent).onFinish();
				else
					Log.w(MainMenuActivity.class.getSimpleName(), "Title not set: " + parent);
				getSupportFragmentManager().popBackStack();
			}
			// The container stays visible because at least one entry remains after this pop.
			fragmentView.setVisibility(View.VISIBLE);
		}
		else if (getSupportFragmentManager().getBackStackEntryCount() > 0)
		{
			fragmentView.setVisibility(View.GONE);
			setFullScreen(true);
			getSupportFragmentManager().popBackStack();
		}
		else
			super.onBackPressed();
	}

	/**
	 * true sets FLAG_FULLSCREEN and adds FLAG_FORCE_NOT_FULLSCREEN, false clears both, so the two
	 * flags are always set or cleared together.
	 */
	private void setFullScreen(boolean isFullScreen)
	{
		if (isFullScreen)
		{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
		else
		{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The current page index is stored under "STATE_POSITION" in the outgoing bundle.
		outState.putInt("STATE_POSITION", pager.getCurrentItem());
	}

	/**
	 * Uses the inflated page view itself as the page key, so isViewFromObject compares by equals
	 * and destroyItem removes that same view from the pager.
	 */
	private class ImagePagerAdapter extends PagerAdapter
	{
		private ArrayList<Integer> imageIds;
		private LayoutInflater inflater;

		ImagePagerAdapter(ArrayList<Integer> imageIds)
		{
			this.imageIds = imageIds;
			// The inflater comes from the activity at construction and is reused for every page.
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View) object);
		}

		@Override
		public int getCount()
		{
			// The literal comparisons decide the count: the left operand is false, so 1 is
			// returned and only position 0 is ever built.
			return (!"Brightpath".equalsIgnoreCase("Brightpath") && !"Brightpath".equalsIgnoreCase("Meetwell")) ? imageIds.size() : 1;
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position)
		{
			View rowItemSplashView = inflater.inflate(R.layout.row_item_splash_pager, view, false);
			assert rowItemSplashView != null;
			ImageView imageView = (ImageView) rowItemSplashView.findViewById(R.id.image);
			ProgressBar spinner = (ProgressBar) rowItemSplashView.findViewById(R.id.loading);
			TextView tvTitle = (TextView) rowItemSplashView.findViewById(R.id.tv_title);
			TextView tvDetail = (TextView) rowItemSplashView.findViewById(R.id.tv_detail);

			// Position 0 shows its heading; positions 1 and 2 set heading text but hide it with
			// INVISIBLE, so the detail text keeps the same place on every page.
			switch (position)
			{
				case 0:
					tvTitle.setText(getResources().getString(R.string.splash_wizard_heading_1));
					tvTitle.setVisibility(View.VISIBLE);
					tvDetail.setText(getResources().getString(R.string.splash_wizard_message_1));

					// The literal test holds, so the first page also gets larger title and detail
					// sizes, read from dimension resources and applied in pixels.
					if ("Brightpath".equalsIgnoreCase("Brightpath") || "Brightpath".equalsIgnoreCase("Meetwell"))
					{
						tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.size22));
						tvDetail.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.size20));
					}

					break;
				case 1:
					tvTitle.setText(getResources().getString(R.string.splash_wizard_heading_2));
					tvTitle.setVisibility(View.INVISIBLE);
					tvDetail.setText(getResources().getString(R.string.splash_wizard_message_2));
					break;
				case 2:
					tvTitle.setText(getResources().getString(R.string.splash_wizard_heading_3));
					tvTitle.setVisibility(View.INVISIBLE);
					tvDetail.setText(getResources().getString(R.string.splash_wizard_message_3));
					break;
				default:
					break;
			}
			// imageIds.get throws for a position past the list, so getCount must never exceed the
			// list size.
			imageView.setImageResource(imageIds.get(position));
			((ViewPager) view).addView(rowItemSplashView);
			return rowItemSplashView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view.equals(object);
		}

		/**
		 * No adapter state is saved or restored; pages are rebuilt from imageIds each time.
		 */
		@Override
		public void restoreState(Parcelable state, ClassLoader loader)
		{
		}

		@Override
		public Parcelable saveState()
		{
			return null;
		}

	}

	/**
	 * Each show method starts the next activity and then finishes this one, so Back from there
	 * does not return to the intro pager.
	 */
	public void showSearchMainScreen(View searchNowText)
	{
		Intent searchIntent = new Intent(this, SearchJobsMainActivity.class);
		startActivity(searchIntent);
		finish();
	}

	public void showEvents(View showEvents)
	{
		// Full screen is left so the events list shows with the status bar; the fragment is tagged
		// "Events" and its container revealed.
		setFullScreen(false);
		Navigator.replaceFragment(this, R.id.fragment_place, new EventsListFragment(), "Events");
		fragmentView.setVisibility(View.VISIBLE);
	}

	public void showLoginMainScreen(View v)
	{
		Intent loginMainActivity = new Intent(this, LoginActivityMain.class);
		startActivity(loginMainActivity);
		finish();
	}

	public void showSignUpScreen(View v)
	{
		Intent loginMainActivity = new Intent(this, RegisterSeekerActivity.class);
		// Sign-up always passes an empty "type" extra, not the type field read in onCreate.
		loginMainActivity.putExtra("type", "");
		startActivity(loginMainActivity);
		finish();
	}
}
