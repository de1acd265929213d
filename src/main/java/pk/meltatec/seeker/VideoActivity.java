/*
 * Hosts the video profile screens and follows a background upload of the recorded video. In
 * onCreate the upload state stored in VideoSyncCache picks the first screen or dialog. While an
 * upload runs, a horizontal progress dialog shows chunk progress that onVideoSyncChanged updates,
 * through a listener added after the dialog exists and removed in onPause. videoPaths carries the
 * server image and video paths: it is filled from the intent or a finished upload, lent to
 * fragments through getModel and returned to the caller on every back press. The failure, retry
 * and discard dialogs all lead back to the profile fragment.
 */
package pk.meltatec.seeker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mihnati.seeker.R;
import com.rey.material.widget.SnackBar;

import java.io.File;

import pk.meltatec.callbacks.Checkable;
import pk.meltatec.callbacks.Dismissable;
import pk.meltatec.callbacks.Finishable;
import pk.meltatec.callbacks.MessageDisplay;
import pk.meltatec.callbacks.ModelSupplier;
import pk.meltatec.fragments.VideoProfileFragment;
import pk.meltatec.fragments.VideoRecorderFragment;
import pk.meltatec.fragments.SearchJobsListFragment;
import pk.meltatec.models.FileUploadState;
import pk.meltatec.models.MediaPaths;
import pk.meltatec.tasks.VideoProfileUploadTask;

public class VideoActivity extends HostActivity implements MessageDisplay, ModelSupplier, ResponseListener, VideoSyncCache.VideoSyncListener
{
	private static final String LOG_TAG = VideoActivity.class.getSimpleName();

	private ViewGroup container, fragmentPlace;

	private UserPreferences uploadNotifier;

	/**
	 * Last value given to setErrorViewState; returnToVideoScreen applies it again after popping
	 * the stack.
	 */
	private int state;

	private View errorView;

	private ImageView errorImage;

	private TextView errorTitle, errorSubtitle;

	private Button retryButton;

	private Toolbar toolbar;

	/**
	 * Shared with fragments through getModel and sent back to the caller as the activity result by
	 * onBackPressed.
	 */
	private MediaPaths videoPaths = new MediaPaths();

	private VideoSyncCache uploadManager;
	/**
	 * uploading stays true from the first progress dialog until the upload finishes or fails, and
	 * survives pauses; pollingActive tells whether this activity's listener is registered.
	 */
	private boolean uploading, pollingActive;
	/**
	 * Created by startUploadProgress; the listener is only registered after that call, so
	 * onVideoSyncChanged always finds it non-null.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Non-null once progress was shown in the foreground; onPause uses it to decide whether the
	 * listener must be dropped.
	 */
	private VideoActivity ownerActivity;

	private SnackBar snackBar;

	@Override
	public MediaPaths getModel()
	{
		return videoPaths;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		// A recreated instance passes null to super.onCreate, so saved fragments are not restored,
		// and then closes straight away.
		if (savedInstanceState != null)
		{
			super.onCreate(null);
			Navigator.hideKeyboard(this);
			finish();
		}
		else
		{
			super.onCreate(savedInstanceState);

			Navigator.setAppContext(this);
			setContentView(R.layout.activity_video);

			toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);

			setSupportActionBar(toolbar);

			updateBackArrow(true);

			setTitle(getString(R.string.record_video_profile));

			if (getIntent() != null)
			{
				// getStringExtra returns null for a missing extra, so either path can start as
				// null.
				videoPaths.serverImagePath = getIntent().getStringExtra("serverImagePath");
				videoPaths.serverVideoPath = getIntent().getStringExtra("serverVideoPath");
			}
			uploadNotifier = new UserPreferences(this);
			bindViews();
			enableBackArrow();

			uploadManager = VideoSyncCache.getInstance(getBaseActivity());
			FileUploadState uploadObject = uploadManager.getVideoProfile();
			// The stored sync state selects the entry screen. "waiting" resumes or asks,
			// "inProgress" shows progress, and "failed" reports and clears. Any other value opens
			// the profile fragment, with the server paths of an upload that already finished.
			if (uploadObject.getSyncState().equals("waiting"))
			{
				// Online, the upload resumes if the recorded file is still on disk; offline, the
				// retry dialog is shown instead.
				if (Navigator.isNetworkAvailable(getBaseActivity()))
					resumeUploadIfFileExists(uploadObject);
				else
					showUploadFailedDialog(uploadObject);
			}
			else if (uploadObject.getSyncState().equals("inProgress"))
			{
				// The upload may end before the listener is added, so the state is read once more.
				startUploadProgress(uploadObject, uploadManager);
				registerUploadListener();
				onVideoSyncChanged(uploadManager.getVideoProfile());
			}
			else if (uploadObject.getSyncState().equals("failed"))
			{
				new AlertDialog.Builder(getBaseActivity())
						.setCancelable(false)
						.setTitle(getString(R.string.video_profile_uploading_failed))
						.setMessage(getString(R.string.unable_to_upload_profile_video))
						.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
						{

							@Override
							public void onClick(DialogInterface arg0, int arg1)
							{
								// Saving null clears the stored upload state before the profile
								// fragment is opened.
								VideoSyncCache.getInstance(getBaseActivity()).saveVideoProfile((FileUploadState) null);
								VideoProfileFragment profileFragment;
								// The profile fragment is added only while the back stack is empty.
								if (getSupportFragmentManager().getBackStackEntryCount() < 1)
								{
									profileFragment = new VideoProfileFragment();
									Navigator.replaceFragment(getBaseActivity(), R.id.fragment_place, profileFragment, VideoProfileFragment.TAG);
								}
							}
						}).show();
			}
			else
			{
				if (uploadObject.getSyncState().equals("finish"))
				{
					// The finished upload's server paths replace the ones from the intent, then
					// the stored state is cleared so they are applied only once.
					videoPaths.serverVideoPath = uploadObject.getServerFilePath();
					videoPaths.serverImagePath = uploadObject.getServerImagePath();
					uploadManager.saveVideoProfile((FileUploadState) null);
				}
				VideoProfileFragment profileFragment;
				if (getSupportFragmentManager().getBackStackEntryCount() < 1)
				{
					profileFragment = new VideoProfileFragment();
					Navigator.replaceFragment(getBaseActivity(), R.id.fragment_place, profileFragment, VideoProfileFragment.TAG);
				}
			}
			// The overlay shows on each start until its button has been pressed once.
			if (!AppSettings.getInstance(getBaseActivity()).isVideoOverlayViewed())
			{

				final ViewGroup rootView = (ViewGroup) ((ViewGroup) this.getWindow().getDecorView().getRootView());

				LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

//	Important !!!. Pass the rootView as parent in the inflate() method of LayoutInflater with attachToRoot = false
//	(similar to last parameter false in Fragment.onCreateView())

				final View overlayView = inflater.inflate(R.layout.video_recording_overlay, rootView, false);

				// Added straight to the decor view, so it covers the toolbar and content alike.
				rootView.addView(overlayView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

				float dp = 1f;
				// fpixels is the pixel size of 1dp; at a density of 2.0 it is 2, so the bottom
				// padding below is 20 px plus the navigation bar height.
				float fpixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());


				((TextView) overlayView.findViewById(R.id.video_overlay_heading)).setText(getString(R.string.video_overlay_heading));
				((TextView) overlayView.findViewById(R.id.video_overlay_note)).setText(getString(R.string.video_overlay_note));


				// Top padding equals the status bar height, keeping the overlay text clear of both
				// system bars.
				overlayView.setPadding(overlayView.getPaddingLeft(), Navigator.getStatusBarHeight(getBaseActivity()), overlayView.getPaddingRight(), (int) (fpixels * 10) + Navigator.getNavigationBarHeight(getBaseActivity()));

				overlayView.findViewById(R.id.btnVideoOverlay).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The flag is stored before the overlay is removed, so later starts skip
						// it.
						AppSettings.getInstance(getBaseActivity()).setVideoOverlayViewed(true);
						rootView.removeView(overlayView);
					}
				});
			}
		}
	}

	private boolean resumeUploadIfFileExists(FileUploadState uploadObject)
	{
		// If the recorded file is gone nothing can be sent, so the stored state is cleared and the
		// profile fragment opened instead.
		boolean resumeUpload = new File(uploadObject.getFilePath()).exists();
		if (resumeUpload)
		{
			// The listener is added before the upload starts, so it hears every change of the state.
			startUploadProgress(uploadObject, uploadManager);
			registerUploadListener();
			// The task receives only the stored file path.
			VideoProfileUploadTask mediaUploadTask = new VideoProfileUploadTask();
			mediaUploadTask.setContext(getBaseActivity());
			Navigator.executeStringTask(mediaUploadTask, uploadObject.getFilePath());
		}
		else
		{
			uploadManager.saveVideoProfile((FileUploadState) null);
			VideoProfileFragment profileFragment;
			if (getSupportFragmentManager().getBackStackEntryCount() < 1)
			{
				profileFragment = new VideoProfileFragment();
				Navigator.replaceFragment(getBaseActivity(), R.id.fragment_place, profileFragment, VideoProfileFragment.TAG);
			}
		}

		return resumeUpload;
	}

	private void showUploadFailedDialog(final FileUploadState uploadObject)
	{
		// No dialog is built once the activity is finishing.
		if (!isFinishing())
		{
			final AlertDialog dialog = new AlertDialog.Builder(getBaseActivity())
					.setCancelable(false)
					.setTitle(getString(R.string.video_profile_uploading_failed))
					.setMessage(getString(R.string.something_went_wrong_video))
					.setPositiveButton(getString(R.string.try_again), (DialogInterface.OnClickListener) null)
					.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// Cancel asks the discard question with 2, whose No comes back to this
							// dialog.
							showDiscardDialog(2);
						}
					})
					.setNegativeButton(getString(R.string.later), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// Later closes the activity without touching the stored state, so the
							// next start finds the same state again.
							finish();
						}
					})
					.setCancelable(false)
					.create();
			// The positive button is replaced so the dialog stays open while offline
			dialog.setOnShowListener(new DialogInterface.OnShowListener()
			{
				@Override
				public void onShow(DialogInterface dialogInterface)
				{
					((AlertDialog) dialogInterface).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View view)
						{
							if (Navigator.isNetworkAvailable(getBaseActivity()))
							{
								resumeUploadIfFileExists(uploadObject);
								// The dialog closes only after the resume has been started.
								dialog.dismiss();
							}
							else
								Toast.makeText(getBaseActivity(), getString(R.string.server_unreachable), Toast.LENGTH_LONG).show();
						}
					});
				}
			});
			dialog.show();
		}
	}

	private void registerUploadListener()
	{
		// pollingActive keeps the listener from being added twice; ownerActivity is set before
		// every call, so the listener added is this activity.
		if (!pollingActive)
		{
			pollingActive = true;
			VideoSyncCache.getInstance(getBaseActivity()).addChangeListener((VideoSyncCache.VideoSyncListener) ownerActivity);
		}
	}

	private void unregisterUploadListener()
	{
		// Clearing pollingActive lets a later register add the listener again and makes
		// onVideoSyncChanged drop reports that arrive afterwards.
		VideoSyncCache.getInstance(getBaseActivity()).removeChangeListener();
		pollingActive = false;
	}

	/**
	 * previousAction is 1 from the progress dialog and 2 from the failed-upload dialog. No reopens
	 * that dialog, and any other value does nothing. Yes stores the state as "cancel" for the running
	 * upload; from the failed-upload dialog, where none runs, it clears the state, deletes the
	 * recording and opens the profile fragment. An upload that stopped ("waiting") while the question
	 * was open is answered as from the failed-upload dialog.
	 */
	private void showDiscardDialog(final int previousAction)
	{
		new AlertDialog.Builder(getBaseActivity()).setTitle(getString(R.string.delete_video_profile))
				.setMessage(getString(R.string.discard_video_profile_message))
				.setCancelable(false)
				.setNegativeButton(getString(R.string.yes), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface arg0, int arg1)
					{
						FileUploadState discardObject = uploadManager.getVideoProfile();
						if (previousAction == 2 || discardObject.getSyncState().equals("waiting"))
						{
							unregisterUploadListener();
							uploadManager.saveVideoProfile((FileUploadState) null);
							// The recording is deleted only after the stored state is cleared.
							new File(discardObject.getFilePath()).delete();
							if (getSupportFragmentManager().getBackStackEntryCount() < 1)
								Navigator.replaceFragment(getBaseActivity(), R.id.fragment_place, new VideoProfileFragment(), VideoProfileFragment.TAG);
							return;
						}
						discardObject.setSyncState("cancel");
						uploadManager.saveVideoProfile(discardObject);
					}
				})
				.setPositiveButton(getString(R.string.no), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface arg0, int arg1)
					{
						FileUploadState object = uploadManager.getVideoProfile();
						// With state "waiting" and previousAction 1, the switch takes case 2 and
						// shows the retry dialog rather than the progress dialog.
						switch (object.getSyncState().equals("waiting") ? 2 : previousAction)
						{
							case 1:
								startUploadProgress(object, uploadManager);
								break;
							case 2:
								showUploadFailedDialog(object);
								break;
						}
					}
				}).show();
	}

	private void startUploadProgress(FileUploadState uploadObject, VideoSyncCache uploadManager)
	{
		int index = 0;
		try
		{
			// The stored chunk index is a string and gets 1 added; index "3" with total "10" puts
			// the bar at 4 of 10. A value that does not parse as a number leaves progress 0 and
			// max 1.
			index = Integer.valueOf(uploadObject.getFileSyncChunkIndex()) + 1;
		}
		catch (NumberFormatException e)
		{
		}
		int parts = 1;
		try
		{
			parts = Integer.valueOf(uploadObject.getFileTotalParts());
		}
		catch (NumberFormatException e)
		{
		}

		progressDialog = new ProgressDialog(getBaseActivity());
		progressDialog.setOwnerActivity(this);
		progressDialog.setMessage(getString(R.string.upload_video_title));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Go to profile runs the activity's back handling while the upload goes on; Cancel opens
		// the discard question with 1.
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.go_to_profile), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int which)
			{
				getBaseActivity().onBackPressed();
			}
		});
		progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.cancel), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				showDiscardDialog(1);
			}
		});
		progressDialog.setProgress(index);
		progressDialog.setMax(parts);
		// The dialog cannot be closed with Back, only through its two buttons.
		progressDialog.setCancelable(false);
		// A null format hides the numeric count beside the bar.
		progressDialog.setProgressNumberFormat(null);
		progressDialog.show();
		// Progress is set both before and after show, so the bar holds the value whether or not
		// its views were built yet.
		progressDialog.setProgress(index);
		// Marks this instance as the owner, so onPause drops the listener and onResume adds it
		// again.
		ownerActivity = this;
		uploading = true;
	}

	/**
	 * The sync listener is attached only while in the foreground, and onPause sets uploading so it
	 * is attached again here. The upload may have moved on while paused, so the state is read once
	 * more (not at the first resume, whose listener onCreate added).
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		if (uploading && !pollingActive)
		{
			ownerActivity = this;
			registerUploadListener();
			onVideoSyncChanged(uploadManager.getVideoProfile());
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if (ownerActivity != null)
		{
			// The listener is dropped while paused, and uploading is kept true for onResume.
			unregisterUploadListener();
			ownerActivity = null;
			uploading = true;
		}
	}

	@Override
	public void onVideoSyncChanged(final FileUploadState uploadObject)
	{
		if (!pollingActive) return; // a change queued before the listener was removed
		if (!uploadObject.resetIfEmpty() && uploadObject.getSyncState().equals("inProgress"))
		{
			int index = 0;
			try
			{
				// Same rule as startUploadProgress: chunk index "4" moves the bar to 5.
				index = Integer.valueOf(uploadObject.getFileSyncChunkIndex()) + 1;
			}
			catch (NumberFormatException e)
			{
			}
			progressDialog.setProgress(index);
		}
		else if (!uploadObject.resetIfEmpty() && uploadObject.getSyncState().equals("finish"))
		{
			// The finished upload's paths go into videoPaths, the stored state is cleared and
			// listening stops before the progress dialog closes.
			videoPaths.serverVideoPath = uploadObject.getServerFilePath();
			videoPaths.serverImagePath = uploadObject.getServerImagePath();
			VideoSyncCache.getInstance(getBaseActivity()).saveVideoProfile((FileUploadState) null);
			uploading = false;
			unregisterUploadListener();
			ownerActivity = null;
			Navigator.dismissSafely(progressDialog);
		}
		else if (!uploadObject.resetIfEmpty() && uploadObject.getSyncState().equals("waiting"))
		{
			// A drop back to "waiting" swaps the progress dialog for the retry dialog. A later report
			// of the same stop finds the progress dialog gone and shows no second one.
			if (progressDialog.isShowing())
				showUploadFailedDialog(uploadObject);
			Navigator.dismissSafely(progressDialog);
		}
		else if (uploadObject.getSyncState().equals("failed"))
		{
			// This branch does not check resetIfEmpty; it shows the dialog and stops listening at
			// once, while the OK button clears the state and opens the profile fragment.
			new AlertDialog.Builder(getBaseActivity())
					.setTitle(getString(R.string.video_profile_uploading_failed))
					.setMessage(getString(R.string.unable_to_upload_profile_video))
					.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface arg0, int arg1)
						{
							VideoSyncCache.getInstance(getBaseActivity()).saveVideoProfile((FileUploadState) null);
							VideoProfileFragment profileFragment;
							if (getSupportFragmentManager().getBackStackEntryCount() < 1)
							{

								profileFragment = new VideoProfileFragment();
								Navigator.replaceFragment(getBaseActivity(), R.id.fragment_place, profileFragment, VideoProfileFragment.TAG);
							}
						}
					}).show();

			uploading = false;
			unregisterUploadListener();
			ownerActivity = null;
			Navigator.dismissSafely(progressDialog);
		}
		else
		{

			// Any other state, such as the "cancel" stored by the discard question, closes the
			// progress dialog and opens the profile fragment if the back stack is empty.
			progressDialog.dismiss();
			VideoProfileFragment profileFragment;
			if (getSupportFragmentManager().getBackStackEntryCount() < 1)
			{
				profileFragment = new VideoProfileFragment();
				Navigator.replaceFragment(getBaseActivity(), R.id.fragment_place, profileFragment, VideoProfileFragment.TAG);
			}
		}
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
		snackBar.applyStyle(R.style.SnackBarMultiLineWithoutAction);
		snackBar.text(msg);
		snackBar.show();
	}

	private void bindViews()
	{
		snackBar = (SnackBar) findViewById(R.id.main_sn);
		container = (ViewGroup) findViewById(R.id.container);
		fragmentPlace = (ViewGroup) findViewById(R.id.fragment_place);
		// errorView is the first child of the error_view group, not the group itself.
		errorView = ((ViewGroup) findViewById(R.id.error_view)).getChildAt(0);
		errorImage = (ImageView) findViewById(R.id.noDataFound_Image);
		errorTitle = (TextView) findViewById(R.id.noDataFound_Text1);
		errorSubtitle = (TextView) findViewById(R.id.noDataFound_Text2);
		retryButton = (Button) findViewById(R.id.retry);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The menu is cleared first so its entries are not doubled when it is built again.
		menu.clear();
		getMenuInflater().inflate(R.menu.main_activity, menu);
		Navigator.populateMenu(getBaseActivity(), menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean consumedEvent;
		switch (item.getItemId())
		{
			// The home arrow goes through onBackPressed, so it sets the same result intent as the
			// Back key.
			case android.R.id.home:
				this.onBackPressed();
				consumedEvent = true;
				break;
			default:
				consumedEvent = super.onOptionsItemSelected(item);
				break;
		}
		return consumedEvent;
	}


	private void returnToVideoScreen()
	{
		// Pops one more entry, then applies the last error view state again.
		getSupportFragmentManager().popBackStack();
		setErrorViewState(state, true);
	}

	@Override
	public void onBackPressed()
	{
		// The result is set before any branch, so every exit returns the current server paths.
		Intent resultIntent = new Intent();
		resultIntent.putExtra("serverImagePath", videoPaths.serverImagePath);
		resultIntent.putExtra("serverVideoPath", videoPaths.serverVideoPath);
		setResult(Activity.RESULT_OK, resultIntent);


		if (getSupportFragmentManager().getBackStackEntryCount() > 1)
		{

			Fragment previousRecorderFragment, currentFragment;

			currentFragment = getSupportFragmentManager().findFragmentByTag(getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName());
			if (currentFragment != null)
			{
				// A Checkable fragment that returns false keeps the stack unchanged; the press is
				// only logged.
				if (currentFragment instanceof Checkable && !((Checkable) currentFragment).isChecked())
					Log.i(LOG_TAG, "onBackPressed: false");
				else if (currentFragment instanceof VideoRecorderFragment && !videoPaths.hasServerVideo() && !videoPaths.hasLocalVideo())
				{
					Fragment profileFragment = getSupportFragmentManager().findFragmentByTag(VideoProfileFragment.TAG);
					if (profileFragment != null && profileFragment instanceof VideoProfileFragment)
					{
						((VideoProfileFragment) profileFragment).hideContainer();
					}
					// popBackStack is queued, so the count stays fixed during the loop and one pop
					// is requested for each entry.
					for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++)
						getSupportFragmentManager().popBackStack();
					this.finish();
				}
				else if (currentFragment instanceof SearchJobsListFragment && ((SearchJobsListFragment) currentFragment).shouldShowOtherJobs())
				{
					// Together with returnToVideoScreen this requests three pops in all.
					getSupportFragmentManager().popBackStack();
					getSupportFragmentManager().popBackStack();
					returnToVideoScreen();
				}
				else
				{
					// The fragment beneath the top one is dismissed and told to finish before the
					// top is popped; one that is not Finishable is only logged.
					previousRecorderFragment = getSupportFragmentManager().findFragmentByTag(getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 2).getName());
					if (previousRecorderFragment instanceof Dismissable)
						((Dismissable) previousRecorderFragment).dismiss();
					if (previousRecorderFragment instanceof Finishable)
						((Finishable) previousRecorderFragment).onFinish();
					else
						Log.w(VideoActivity.class.getSimpleName(), "Title not set: " + previousRecorderFragment);
					getSupportFragmentManager().popBackStack();
				}
			}
		}
		else
			this.finish();
	}

	/**
	 * States 0 and 6 hide the error view and 2 shows the network error with a retry button; any
	 * other value is only stored.
	 */
	private void setErrorViewState(int currentState, boolean isFromPanel)
	{
		state = currentState;
		switch (currentState)
		{
			case 0:
				errorView.setVisibility(View.INVISIBLE);
				break;
			case 2:
				errorView.setVisibility(View.VISIBLE);
				errorImage.setImageResource(R.drawable.network_error_icon);
				errorTitle.setText(getString(R.string.network_error_heading));
				errorSubtitle.setText(getString(R.string.network_error_text));
				retryButton.setText(getString(R.string.no_internet_retry_button));
				retryButton.setVisibility(View.VISIBLE);
				break;
			case 6:
				errorView.setVisibility(View.INVISIBLE);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSuccess(String response, String tag, String requestTag)
	{
		if (tag != null && tag.equalsIgnoreCase(getResources().getString(R.string.rest_schedule_call)))
		{
		}
	}

	@Override
	public void onError2(String response, String tag, String requestTag, String errMessage, int responseCode)
	{
		if (tag != null && tag.equalsIgnoreCase(getResources().getString(R.string.rest_schedule_call)))
		{


		}
	}
}
