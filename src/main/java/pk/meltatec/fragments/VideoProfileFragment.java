/*
 * Shows the user's video profile: it picks between a locally recorded video and the one stored on
 * the server, plays it in a VideoView with a seek bar, and offers upload or delete from the
 * options menu. The MediaPaths model comes from the host activity in onAttach, and updateUi reads
 * it to set localVideo, the preview images and the menu, or hands off to the recorder fragment
 * when neither video exists. Tapping the play frame loads the file or URL, and the prepared
 * listener passes the MediaPlayer to attachPlayer. Each play starts a FlaggedThread running run()
 * to move the seek bar, and a delete request reports back through onSuccess or onError2.
 */
package pk.meltatec.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.mihnati.seeker.R;
import com.rey.material.widget.SnackBar;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import pk.meltatec.callbacks.Finishable;
import pk.meltatec.callbacks.MessageDisplay;
import pk.meltatec.callbacks.ModelSupplier;
import pk.meltatec.models.MediaPaths;
import pk.meltatec.seeker.ApiRequestTask;
import pk.meltatec.seeker.AppSettings;
import pk.meltatec.seeker.FlaggedThread;
import pk.meltatec.seeker.HostActivity;
import pk.meltatec.seeker.Navigator;
import pk.meltatec.seeker.ResponseListener;
import pk.meltatec.seeker.UserPreferences;
import pk.meltatec.tasks.VideoProfileUploadTask;
import pk.meltatec.utils.CustomVideoView;

public class VideoProfileFragment extends Fragment implements SeekBar.OnSeekBarChangeListener, Runnable, Finishable, ResponseListener {

	public static final String TAG = VideoProfileFragment.class.getSimpleName();
	private ImageView profileView;
	private View progressBar;
	private ViewGroup container;
	private CustomVideoView videoView;
	/**
	 * True when the model holds a local recording; it selects playLocalFile or playRemoteUrl on
	 * tap and stopVideo or releaseVideo in applyMode, and is set by updateUi or cleared when the
	 * local recording is discarded.
	 */
	private boolean localVideo;
    private ImageButton playButton;
	private RelativeLayout playFrame;
	/**
	 * Set in onDestroy so request callbacks that arrive after teardown skip all view and dialog
	 * work.
	 */
	private boolean destroyed;
	private Dialog progressDialog;
	private ImageView previewView;
	/**
	 * Tracks the VideoView's play state from the play/pause and completion listeners; the play
	 * frame click toggles on it.
	 */
	private boolean playing = false;
	private SnackBar snackBar;
	/**
	 * Minimum accepted recording length in seconds, checked before an upload.
	 */
	private int minLengthSeconds;
	private MediaPaths videoProfile;
	/**
	 * Set when playback reaches the end, so run() pins the bar to full length and the next onPlay
	 * rewinds the bar to 0.
	 */
	private boolean completed;
	/**
	 * At most one thread runs run() at a time, because onPlay stops and joins the old one before
	 * starting another.
	 */
	private FlaggedThread playbackThread;
	private String requestMethod;
	private SeekBar seekBar;
	/**
	 * True once a source has been set on the VideoView, so later taps only call start() instead of
	 * reloading the source; stopVideo and releaseVideo clear it.
	 */
	private boolean loading;
	/**
	 * The player handed over by the prepared, completion or error callbacks; null until one fires,
	 * and read by run() and onProgressChanged.
	 */
	private MediaPlayer mediaPlayer;
	private String defaultVideoUrl="http://www.androidbegin.com/tutorial/AndroidCommercial.3gp";
	private int counter=0;
	private MediaController mediaController;

	/**
	 * Fetches the snack bar from the host activity on first use and caches it; a host that is not
	 * a MessageDisplay causes a RuntimeException.
	 */
	private SnackBar getSnackBar() {
		if(snackBar == null){
			if (getActivity() instanceof MessageDisplay) {
				snackBar = ((MessageDisplay) getActivity()).getSnackBar();
			} else {
				throw new RuntimeException("Provide ISnackBar");
			}
		}
		return snackBar;
	}

	@Override
	public void run() {
		FlaggedThread thread = (FlaggedThread) Thread.currentThread();
		try {
			if (mediaPlayer == null)
				return;
			final int duration = mediaPlayer.getDuration();
			int pos = 0;
			do {
				if (mediaPlayer == null || pos >= duration)
					break;
				try {
					Thread.sleep(500);
					// The flag is checked right after waking and before reading the position, so a
					// join in onPlay waits at most about one sleep period.
					if (thread.finished)
						break;
					pos = mediaPlayer.getCurrentPosition();
				} catch (Exception e) {
					break;
				}
				seekBar.setProgress(pos);
				// After completion the last polled position can fall short of the end, so the bar
				// is forced to the full duration.
				if (completed)
					seekBar.setProgress(duration);
			} while (!thread.finished);
		} catch (IllegalStateException ignored) {
			mediaPlayer = null;
		}
	}

    @Override
    public void onDestroy() {
        super.onDestroy();

        destroyed = true;
    }

    /**
     * Hides the whole inflated layout; does nothing before onCreateView has run.
     */
    public void hideContainer() {
		if (container != null) {
			container.setVisibility(View.INVISIBLE);
		}
	}

	public static VideoProfileFragment newInstance(String param1, String param2) {
		return new VideoProfileFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// A missing or non-numeric setting throws during parsing and falls back to 10 seconds.
			minLengthSeconds = Integer.parseInt(AppSettings.getInstance(getActivity()).getVideoTimingMin());
		} catch (Exception x) {
			minLengthSeconds = 10;
		}

		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The menu is rebuilt from the model each time: a local video shows Save even if a server
		// video also exists, Delete appears only with a server video alone, and with no model the
		// menu stays empty.
		menu.clear();
		if (videoProfile != null && videoProfile.hasLocalVideo()) {
			inflater.inflate(R.menu.save, menu);
		} else if (videoProfile != null && videoProfile.hasServerVideo()) {
			inflater.inflate(R.menu.delete, menu);
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		// Save needs a network connection. Length comes back in milliseconds, so with
		// minLengthSeconds 10 a 9500 ms clip fails 9500 < 10000, shows the message and stays on
		// screen; otherwise the upload task starts and the fragment leaves through a back press.
		case R.id.menu_save:
			if (Navigator.isNetworkAvailable(getActivity())) {
				if (videoProfile != null && videoProfile.hasLocalVideo()) {
					final long length = VideoRecorderFragment.getVideoDuration(videoProfile.localVideoPath);
					if (length < minLengthSeconds * 1000) {
						showMessage(getString(R.string.invalid_video_length_message, minLengthSeconds));
						break;
					}

					VideoProfileUploadTask task = new VideoProfileUploadTask();
					task.setContext(getActivity());
					Navigator.executeStringTask(task, videoProfile.localVideoPath);
				}
				Toast.makeText(getActivity(), getString(R.string.video_uploading), Toast.LENGTH_SHORT).show();
				getActivity().onBackPressed();
			} else {
				Toast.makeText(getActivity(), getString(R.string.server_unreachable), Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.menu_delete:
			// The "yes" label sits on the negative button and runs deleteVideo; "no" only
			// dismisses.
			new android.support.v7.app.AlertDialog.Builder(getActivity()).setMessage(getString(R.string.delete_video_profile_message)).setNegativeButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					deleteVideo();
				}
			}).setPositiveButton(getString(R.string.no), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof ModelSupplier) {
			videoProfile = ((ModelSupplier) activity).getModel();
			getActivity().invalidateOptionsMenu();
		} else {
			throw new RuntimeException("please implement IVideoProfile");
		}
	}

	/**
	 * Hides the keyboard first so the multi-line snack bar is not covered.
	 */
	private void showMessage(String messsage) {
		Navigator.hideKeyboard(getActivity());
		getSnackBar().applyStyle(R.style.SnackBarMultiLineWithoutAction);
		getSnackBar().text(messsage);
		getSnackBar().show();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (playing)
			videoView.pause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated once and cached in the field, so later onCreateView calls reuse
		// the same views, listeners and state; the container parameter shadows the field here.
		if (this.container == null) {
			this.container = (ViewGroup) inflater.inflate(R.layout.fragment_video_player, container, false);


			videoView = (CustomVideoView) this.container.findViewById(R.id.videoView);
			seekBar = (SeekBar) this.container.findViewById(R.id.seekbar);
			// The seek bar stays hidden until playLocalFile or playRemoteUrl loads a source.
			seekBar.setVisibility(View.GONE);
			seekBar.setOnSeekBarChangeListener(this);

			progressBar = this.container.findViewById(R.id.progressBar2);
			progressBar.setVisibility(View.INVISIBLE);

			playButton = (ImageButton) this.container.findViewById(R.id.PlayButton);

			previewView = (ImageView) this.container.findViewById(R.id.ivPreview);
			videoView.setPlayPauseListener(new CustomVideoView.PlayPauseListener() {
				// On every play this hides the overlays and rewinds the bar after a completion. It
				// then stops and joins the old progress thread so only one updates the bar; no new
				// thread starts while mediaPlayer is still null.
				@Override
				public void onPlay() {
					playing = true;
					previewView.setVisibility(View.INVISIBLE);
					playButton.setVisibility(View.INVISIBLE);

					if (completed) {
						completed = false;
						seekBar.setProgress(0);
					}
					if (playbackThread != null) {
						playbackThread.finished = true;
						try {
							playbackThread.join();
						} catch (InterruptedException ignored) {
							ignored.printStackTrace();
						}
						playbackThread = null;
					}
					if (mediaPlayer != null) {
						playbackThread = new FlaggedThread(VideoProfileFragment.this);
						playbackThread.start();
					}
				}

				@Override
				public void onPause() {
					playing = false;
					previewView.setVisibility(View.VISIBLE);
					playButton.setVisibility(View.VISIBLE);
				}
			});
			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// The player is attached again here, before completed is set for run().
					attachPlayer(mp);
					completed = true;
					playing = false;
					previewView.setVisibility(View.VISIBLE);
					playButton.setVisibility(View.VISIBLE);
				}
			});

			playFrame = (RelativeLayout) this.container.findViewById(R.id.PlayFrame);
			playFrame.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps are ignored while the buffering spinner shows. When not playing, the
					// source is loaded only if not already loading, and start() is called in every
					// not-playing case so playback begins once prepared.
					if (progressBar.getVisibility() != View.VISIBLE) {
						if (playing) {
							videoView.pause();
						} else {

							if (!loading) {
								if (localVideo) {
									playLocalFile(videoView);
								} else {
									playRemoteUrl(videoView);
								}
							}
							videoView.start();
						}
					}
				}
			});

			this.container.findViewById(R.id.btnPlay).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stops playback and detaches the VideoView before switching to the recorder
					// fragment.
					seekBar.setVisibility(View.GONE);
					previewView.setVisibility(View.VISIBLE);
					if (playing)
						videoView.pause();
					releaseVideo(videoView);
					Navigator.replaceFragment((HostActivity) getActivity(), R.id.fragment_place, VideoRecorderFragment.newInstance(true), VideoRecorderFragment.TAG);
				}
			});
			profileView = (ImageView) this.container.findViewById(R.id.ivProfile);
			profileView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Confirms discarding the local recording. "Yes" shows the server image,
					// clears both local paths and switches to remote mode, and updateUi then
					// releases the VideoView and shows the server preview.
					android.support.v7.app.AlertDialog.Builder b = new android.support.v7.app.AlertDialog.Builder(getActivity());
					b.setMessage(getString(R.string.delete_video_on_open));
					b.setNegativeButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Navigator.displayImageOptional(videoProfile.serverImagePath, profileView, 200, true);
							videoProfile.localImagePath = videoProfile.localVideoPath = null;
							localVideo = false;
							updateUi();
						}
					});
					b.setPositiveButton(getString(R.string.no), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							dialog.dismiss();
						}
					});
					b.show();
				}
			});

			updateUi();
		}

		return this.container;
	}

	/**
	 * Stores the player and wires buffering events. Buffering start and end toggle the spinner,
	 * and the buffer percentage maps onto the bar's millisecond range: with max 20000 and 40
	 * percent the secondary progress is 8000. A null player disables the seek bar.
	 */
	private void attachPlayer(MediaPlayer mediaPlayer) {
		this.mediaPlayer = mediaPlayer;
		if (mediaPlayer != null) {
			seekBar.setEnabled(true);
			mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
				@Override
				public boolean onInfo(MediaPlayer mp, int what, int extra) {
					switch (what) {
					case MediaPlayer.MEDIA_INFO_BUFFERING_START:
						progressBar.setVisibility(View.VISIBLE);
						break;
					case MediaPlayer.MEDIA_INFO_BUFFERING_END:
						progressBar.setVisibility(View.INVISIBLE);
						break;
					}
					// Returning false leaves the info events unconsumed.
					return false;
				}
			});
			mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
				@Override
				public void onBufferingUpdate(MediaPlayer mp, int percent) {
					seekBar.setSecondaryProgress((int) (percent / 100.0f * seekBar.getMax()));
				}
			});
		} else {
			seekBar.setEnabled(false);
		}
	}

    /**
     * applyMode runs first with the previous localVideo value, so the old mode's player is stopped
     * or released before the model is read again. With no video at all it replaces itself with the
     * recorder. It needs the views from onCreateView and a non-null videoProfile.
     */
    public void updateUi() {
    	applyMode(videoView);
        if(videoProfile.hasLocalVideo()) {
            profileView.setVisibility(View.VISIBLE);
            Navigator.displayImageOptional(videoProfile.localImagePath, previewView, 200, false);
            if(videoProfile.hasServerVideo()) {
                previewView.setVisibility(View.VISIBLE);
                Navigator.displayImageOptional(videoProfile.serverImagePath, profileView, 200, true);
            } else {
                profileView.setVisibility(View.INVISIBLE);
            }
            localVideo = true;
        } else if(videoProfile.hasServerVideo()) {
            previewView.setVisibility(View.VISIBLE);
            Navigator.displayImageOptional(videoProfile.serverImagePath, previewView, 200, false);
            profileView.setVisibility(View.INVISIBLE);
            localVideo = false;
        } else {
            Navigator.replaceFragment((HostActivity) getActivity(), R.id.fragment_place, VideoRecorderFragment.newInstance(false), VideoRecorderFragment.TAG);
        }
        getActivity().invalidateOptionsMenu();
    }

	/**
	 * Local mode keeps the VideoView in the layout and only stops it, while remote mode also
	 * removes it from the layout.
	 */
	private void applyMode(VideoView videoView) {
		if (localVideo) {
			stopVideo(videoView);
		} else {
			releaseVideo(videoView);
		}
	}

	private void stopVideo(VideoView videoView) {
		loading = false;
        playButton.setVisibility(View.VISIBLE);
		videoView.stopPlayback();
	}

	/**
	 * Re-adds the VideoView at index 0, behind the other children, if releaseVideo removed it. The
	 * controller hides itself whenever asked to show, so only the seek bar controls playback. The
	 * source and prepared listener are set only when a local path exists.
	 */
	private void playLocalFile(VideoView videoView) {
		seekBar.setVisibility(View.VISIBLE);
		if(this.videoView.getParent()==null)
			container.addView(this.videoView, 0);
		//Creating MediaController
		loading = true;
		mediaController = new MediaController(getActivity()) {
			@Override
			public void show() {
				mediaController.hide();
			}

			@Override
			public void hide() {
				super.hide();
			}
		};


		// attaching MediaController to VideoView
		videoView.setMediaController(mediaController);
		if (videoProfile.localVideoPath != null) {
			videoView.setVideoURI(Uri.fromFile(new File(videoProfile.localVideoPath)));
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					attachPlayer(mp);
					completed = false;
					playButton.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.INVISIBLE);
					seekBar.setProgress(0);
					seekBar.setMax(mp.getDuration());
				}
			});
		}
	}

	/**
	 * Removing the view drops its surface, and clearing loading makes the next tap load the source
	 * again.
	 */
	private void releaseVideo(VideoView videoView) {
		progressBar.setVisibility(View.INVISIBLE);
		container.removeView(this.videoView);
		loading = false;
        playButton.setVisibility(View.VISIBLE);
		videoView.stopPlayback();
	}

	/**
	 * Shows the spinner and hides the play button until onPrepared. An exception while building
	 * the controller or setting the URI is only logged, and the listeners below are still
	 * installed.
	 */
	private void playRemoteUrl(VideoView videoView) {
		seekBar.setVisibility(View.VISIBLE);
		if(this.videoView.getParent()==null)
			container.addView(this.videoView, 0);
		loading = true;
        playButton.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		try {
			// Creating MediaController
			mediaController = new MediaController(getActivity()) {
				@Override
				public void show() {
					mediaController.hide();
				}

				@Override
				public void hide() {
					// Don't allow for hiding.
				}
			};
			mediaController.setAnchorView(videoView);
			Log.i(TAG,videoProfile.serverVideoPath+"");
			Uri video = Uri.parse(videoProfile.serverVideoPath);

			// Setting MediaController and URI
			videoView.setMediaController(mediaController);
			videoView.setVideoURI(video);
		} catch (Exception e) {
			Log.e("Error", e.getMessage().toString());
			e.printStackTrace();
		}

		videoView.requestFocus();
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			// Close the progress bar
			public void onPrepared(MediaPlayer mp) {
				attachPlayer(mp);
				completed = false;
	            playButton.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.INVISIBLE);
				seekBar.setProgress(0);
				seekBar.setMax(mp.getDuration());
			}
		});
		// Returning false leaves further error handling to VideoView; the spinner is hidden so the
		// play frame accepts taps again.
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				attachPlayer(mp);
				completed = false;
				progressBar.setVisibility(View.INVISIBLE);
				Log.e(TAG, "Error: what="+what+", extra="+extra);
				return false;
			}
		});
	}

	/**
	 * Seeks only for user drags while playing; progress is already in milliseconds because the max
	 * was set to the duration, and player state exceptions are swallowed.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		try {
			if (fromUser && mediaPlayer != null && mediaPlayer.isPlaying() && mediaPlayer.getDuration() > -1)
				mediaPlayer.seekTo(progress);
		} catch (Exception x) {
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Sends a DELETE with the app credentials, language and user id as parameters and an empty
	 * JSON body. The request name is the URL so onSuccess and onError2 can tell this request
	 * apart; without a network only a message is shown.
	 */
	private void deleteVideo() {
		if (Navigator.isNetworkAvailable(getActivity())) {
			Dialog dialog = Navigator.showWaitDialog(getActivity(), "");
			dialog.setCancelable(false);
			requestMethod = "";
			ArrayList<NameValuePair> nameValuePair = new ArrayList<>();
			JSONObject jsonObject = new JSONObject();
			nameValuePair.add(new BasicNameValuePair("appKey", Navigator.appKey));
			nameValuePair.add(new BasicNameValuePair("appId", Navigator.appId));
			nameValuePair.add(new BasicNameValuePair("lang", Navigator.getLanguageCode()));
			nameValuePair.add(new BasicNameValuePair("user_id", UserPreferences.getInstance(getActivity()).getUserId()));

			String requestUrl = getResources().getString(R.string.rest_delete_video_profile);
			requestMethod = "DELETE";

			try {
				Navigator.HttpRequestData data = new Navigator.HttpRequestData();
				data.method = requestMethod;
				data.url = requestUrl;
				data.params = nameValuePair;
				data.body = jsonObject;

				Navigator.currentRequestUrl = requestUrl;

				ApiRequestTask httpTask = new ApiRequestTask();
				httpTask.setDialog(dialog);
				httpTask.setListener(this);
				httpTask.requestName = requestUrl;
				Navigator.executeRequestTask(httpTask, data);
			} catch (Exception e) {
				showMessage(getResources().getString(R.string.server_unreachable));
			}
		} else {
			showMessage(getResources().getString(R.string.network_not_available));
		}
	}

	@Override
	public void onSuccess(String response, String requestUrl, String extra) {

		if (!destroyed) {
			Navigator.dismissSafely(progressDialog);

			if (requestUrl != null) {
				if (requestUrl.equals(getString(R.string.rest_delete_video_profile))) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject.has("response"))
							jsonObject = jsonObject.getJSONObject("response");
						if (jsonObject.has("msg"))
							showMessage(jsonObject.getString("msg"));
						if (jsonObject.has("code") && jsonObject.getString("code").equals("11")) {
							videoProfile.serverVideoPath = videoProfile.serverImagePath = null;
							updateUi();
						}
					} catch (JSONException e) {
					}
				}
			}
		}
	}

	@Override
	public void onError2(String response, String requestUrl, String extra, String errorMessage, int errorCode) {
		if (!destroyed) {
			Navigator.dismissSafely(progressDialog);
			if (requestUrl != null && requestUrl.equals(getString(R.string.rest_delete_video_profile)))
				showMessage(errorMessage);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onFinish() {
		if (getActivity() != null)
			getActivity().setTitle(getString(R.string.record_video_profile));
	}
}
