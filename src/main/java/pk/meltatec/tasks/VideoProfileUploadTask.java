/*
 * Uploads a recorded video profile to the server as Base64 chunks, or deletes the profile when
 * called with no arguments. A FileUploadState persisted in VideoSyncCache records the last
 * accepted chunk, so a later run on the same file can resume instead of restarting. setContext
 * must be called before execute. Each chunk goes in its own multipart request and is checked
 * against the reply, and percentages are published as chunks complete. A "cancel" sync state found
 * in the cache stops the work. handleResult turns the returned string into a toast or
 * ResponseListener callbacks on the delegate.
 */
package pk.meltatec.tasks;

import android.content.Context;
import android.util.Base64;
import android.widget.Toast;

import com.mihnati.seeker.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import pk.meltatec.fragments.VideoRecorderFragment;
import pk.meltatec.models.FileUploadState;
import pk.meltatec.seeker.Navigator;
import pk.meltatec.seeker.ResponseListener;
import pk.meltatec.seeker.UserPreferences;
import pk.meltatec.seeker.VideoSyncCache;
import pk.meltatec.utils.MultipartUtility;

public class VideoProfileUploadTask extends BaseDialogTask {

  private static final String LOG_TAG = VideoProfileUploadTask.class.getSimpleName();
  /**
   * Set in the background and read by handleResult to tag the delegate callbacks with the endpoint
   * used.
   */
  private String endpoint;
  private Context context;
  /**
   * Chooses the buffer size and whether chunk bytes are attached; it starts true and this class
   * never changes it.
   */
  private boolean useChunks = true;

  @Override protected Object doInBackground(Object[] params) {
    return this.uploadVideoProfile((String[]) params);
  }

  @Override protected void onPostExecute(Object o) {
    this.handleResult((String) o);
  }

  @Override protected void onProgressUpdate(Object[] values) {
    this.updateProgress((Integer[]) values);
  }

  public Context getContext() {
    return context;
  }

  /**
   * Only the application context is kept, so the task holds no activity; without this call
   * uploadVideoProfile throws.
   */
  public void setContext(Context context) {
    this.context = context.getApplicationContext();
  }

  /**
   * No argument means delete; otherwise videoFile[0] is the path to upload. The delete path
   * returns the server's first reply line. A full upload returns the marker
   * "videoProfileUploadedSuccessfully", and every other outcome returns null.
   */
  protected String uploadVideoProfile(String... videoFile) {
    this.publishProgress(new Integer[]{0});

    // A context is required
    if (context == null) throw new RuntimeException("Please provide application context");

    // Initialize instances
    File file;
    boolean chunkSyncing = false;
    int bufferSize;
    int chunkIndex = 0;
    int totalParts;
    byte[] buffer;
    String response = "";
    VideoSyncCache videoSyncCache;
    FileUploadState videoUploadState;

    if (videoFile.length == 0) {
      // Delete video profile
      try {
        endpoint = getContext().getString(R.string.rest_delete_video_profile);
        final String upLoadServerUri = Navigator.appFlavor + endpoint;
        this.logDebug(LOG_TAG, upLoadServerUri);

        // The delete request carries only the user id; a failure reports server_unreachable to the
        // delegate and returns null.
        MultipartUtility multipartUtility = new MultipartUtility(upLoadServerUri, "UTF-8",
            UserPreferences.getInstance(context).getUserId());
        List<String> responses = multipartUtility.finish();

        this.logDebug(LOG_TAG, "SERVER REPLIED:");
        for (String line : responses) {
          this.logDebug(LOG_TAG, line);
        }

        // The reply stays null when the server sent no lines, which handleResult then ignores.
        response = null;
        if (responses.size() > 0) {
          response = responses.get(0);
        }
        this.logDebug(LOG_TAG, response);
      } catch (Exception e1) {
        e1.printStackTrace();
        ((ResponseListener) getDelegate()).onError2("", "", "",
            Navigator.appContext.getString(R.string.server_unreachable), 0);
        return null;
      }
      return response;
    } else {
      // Add video profile
      endpoint = getContext().getString(R.string.rest_add_video_profile);
      final String upLoadServerUri = Navigator.appFlavor + endpoint;
      this.logDebug(LOG_TAG, upLoadServerUri);

      file = new File(videoFile[0]);
      videoSyncCache = VideoSyncCache.getInstance(context);

      if (!file.exists()) {
        // Clears the cached state so that nothing tries to resume an upload of a file that is
        // gone.
        videoSyncCache.saveVideoProfile(null);
        this.logDebug(LOG_TAG, "file does not exist " + videoFile[0]);
        return null;
      } else {
        videoUploadState = videoSyncCache.getVideoProfile();
        FileInputStream fileInputStream = null;
        try {
          // Example: 225 KB is 230400 bytes, so a 1,000,000-byte file gives ceil(4.34) = 5 parts.
          bufferSize = this.useChunks ? 1024 * 225 : 1024 * 300;
          buffer = new byte[bufferSize];
          // Because the part count depends on the buffer size, changing the size makes saved
          // progress fail the check below and restart from chunk 0.
          totalParts = (int) Math.ceil((double) file.length() / buffer.length);

          // Validate video uploading state
          if (!videoUploadState.getFilePath().equals(file.getPath())
              || !videoUploadState.getFileName().equals(file.getName())
              || !videoUploadState.getFileTotalParts().equals("" + totalParts)
              || !videoUploadState.getFileLength().equals("" + file.length())
              || videoUploadState.getFileSyncChunkIndex().equals("")) {
            // The upload resumes only if the saved path, name, part count and length all match and
            // a chunk index was stored; otherwise the state is cleared and described afresh for
            // this file.
            videoUploadState.reset();
            videoSyncCache.saveVideoProfile(null);
            videoUploadState.setFileName(file.getName());
            videoUploadState.setFilePath(videoFile[0]);
            videoUploadState.setFileLength("" + file.length());
            videoUploadState.setFileTotalParts("" + totalParts);
            this.logDebug(LOG_TAG, "File upload start: " + videoUploadState.toString());
          } else {
            try {
              // The stored index is that of the last accepted part, and the loop starts at it, so
              // that part is sent again: with parts 0 to 2 accepted, "2" is stored and part 2 goes
              // out as "3_5".
              chunkIndex = Integer.parseInt(videoUploadState.getFileSyncChunkIndex());
            } catch (NumberFormatException e) {
              chunkIndex = 0;
            }
            this.logDebug(LOG_TAG, "File upload resumed: " + videoUploadState.toString());
          }

          // Persisted before the first request, so the cache shows an active upload even if the
          // process stops mid-chunk.
          videoUploadState.setProcessId(android.os.Process.myPid() + "");
          videoUploadState.setSyncState("inProgress");
          videoSyncCache.saveVideoProfile(videoUploadState);

          this.logDebug(LOG_TAG, String.format(Locale.US, "FileSize: %dMB, FileLenght: %d, "
                  + "BufferLength: %d, TotalParts: %d, Start index: %d",
              (int) (file.length() / (1024L * 1024L)), file.length(), buffer.length, totalParts,
              chunkIndex));

          // Read the file part by part and send each part
          fileInputStream = new FileInputStream(file);
          // Continue reading at the part the upload resumes from
          if (chunkIndex > 0) {
            // Aligns the stream with the resume part, e.g. index 2 with a 230400-byte buffer skips
            // 460800 bytes.
            fileInputStream.skip((long) chunkIndex * buffer.length);
          }
          for (int part = chunkIndex; part < totalParts; part++) {
            // User has cancelled it
            if (videoSyncCache.getVideoProfile().resetIfEmpty()
                || videoSyncCache.getVideoProfile().getSyncState().equals("cancel")) {
              // The cache is read fresh before each request, so a state saved while uploading
              // stops the loop; a true result from resetIfEmpty also ends it.
              videoSyncCache.saveVideoProfile(null);
              this.logDebug(LOG_TAG, "Sync canceled");
              return null;
            }

            // chunk_number: PartNumber_TotalParts
            chunkSyncing = true;
            MultipartUtility multipartUtility = new MultipartUtility(upLoadServerUri, "UTF-8",
                UserPreferences.getInstance(context).getUserId());
            multipartUtility.addFormField("chunk_number",
                String.format("%d_%d", part + 1, totalParts));
            // The last read may be short and only the bytes read are encoded, e.g. 1,000,000 − 4 ×
            // 230400 = 78400 bytes for part 5; at end of stream the request is sent without a
            // chunk field.
            int read = fileInputStream.read(buffer);
            if (read != -1) {
              if (this.useChunks) {
                multipartUtility.addChunk("chunk_video",
                    Base64.encodeToString(buffer, 0, read, Base64.DEFAULT));
              }
            }

            List<String> responses = multipartUtility.finish();
            chunkSyncing = false;

            this.logDebug(LOG_TAG, "SERVER REPLIED:");
            for (String line : responses) {
              this.logDebug(LOG_TAG, line);
            }

            // Holds the first line of the latest reply; after the loop it is parsed as the final
            // result.
            response = "";
            if (responses.size() > 0) {
              response = responses.get(0);
            }

            // Skipped when the user has cancelled it
            if (!this.checkCancelled(videoSyncCache)) {
              // Success or failed
              JSONObject result = new JSONObject(response);
              // A chunk counts as accepted only when success is "Y" and the code is "11".
              // Otherwise the state becomes "failed" once retries are exhausted, or "waiting" with
              // one more failure counted, and null is returned with the last accepted index still
              // saved.
              if (!result.getString("success").equalsIgnoreCase("Y")
                  || !result.getJSONObject("response").getString("code").equals("11")) {
                if (videoUploadState.hasExceededRetries()) {
                  videoUploadState.setSyncState("failed");
                  videoSyncCache.saveVideoProfile(videoUploadState);
                  this.logDebug(LOG_TAG, "Sync stopped: max tried reached");
                } else {
                  videoUploadState.setSyncState("waiting");
                  videoUploadState.incrementSyncTriesFailedCount();
                  videoSyncCache.saveVideoProfile(videoUploadState);
                  this.logDebug(LOG_TAG, "Sync stopped: " + videoUploadState.toString());
                }
                return null;
              }
              // Progress is saved only after the server accepts the part, so a resume never skips
              // an unconfirmed part.
              videoUploadState.setFileSyncChunkIndex(part + "");
              videoSyncCache.saveVideoProfile(videoUploadState);
            }

            // Publish upload percentage
            this.publishProgress(new Integer[]{(part + 1) * 100 / totalParts});
            // The percentage uses integer division, e.g. part index 1 of 5 gives 40; a resumed
            // upload jumps straight to its resume point.
            this.logDebug(LOG_TAG, "doInBackground: " + ((part + 1) * 100) / totalParts + "%");
          }
          // All parts sent
          this.publishProgress(new Integer[]{100});

          // Skipped when the user has cancelled it
          if (!this.checkCancelled(videoSyncCache)) {
            // For an empty file the part count is 0, the loop never runs, and parsing "" throws,
            // so the catch below marks the upload failed.
            JSONObject result = new JSONObject(response);

            if (result.getString("success").equalsIgnoreCase("Y")) {
              JSONObject response2 = result.getJSONObject("response");
              if (response2.getString("code").equals("11")) {
                // On final success the state is reset, and only the server file and image paths
                // plus "finish" remain to be cached.
                JSONObject data = response2.getJSONObject("data");
                // Delete all values
                videoUploadState.reset();
                // Save filePath from server
                if (data.has("filePath")) {
                  videoUploadState.setServerFilePath(data.getString("filePath"));
                } else {
                  videoUploadState.setServerFilePath(null);
                }
                if (data.has("imgPath")) {
                  videoUploadState.setServerImagePath(data.getString("imgPath"));
                } else {
                  videoUploadState.setServerImagePath(null);
                }
                videoUploadState.setSyncState("finish");
                this.logDebug(LOG_TAG, "doInBackground: success: " + data.optString("filePath"));
              } else {
                this.logDebug(LOG_TAG, "Sync failed");
              }
            } else {
              this.logDebug(LOG_TAG, "Sync failed");
            }

            // Delete folder
            File f = new File(VideoRecorderFragment.VIDEO_DIR);
            // The recording folder is deleted whether or not the final reply reported success, as
            // long as the upload was not cancelled.
            if (f.exists()) {
              Navigator.deleteFolder(f.getAbsolutePath());
            }

            // Cache the finished state on success
            if (videoUploadState.getSyncState().equals("finish")) {
              // Only a finished state is persisted; any other outcome clears the cache, so the
              // next attempt starts from chunk 0.
              videoSyncCache.saveVideoProfile(videoUploadState);
              this.logDebug(LOG_TAG, "doInBackground: done");
              return "videoProfileUploadedSuccessfully";
            } else {
              videoSyncCache.saveVideoProfile(null);
            }
          }
        } catch (Exception e) {
          // Skipped when the user has cancelled it
          if (!this.checkCancelled(videoSyncCache)) {
            // An exception outside a request, such as a file read or JSON parse error, or one
            // after retries are exhausted, resets the state to "failed". An exception during a
            // request sets "waiting", counts a failure and keeps the chunk index for resuming.
            if (!chunkSyncing || videoUploadState.hasExceededRetries()) {
              videoUploadState.reset();
              videoUploadState.setSyncState("failed");
              videoSyncCache.saveVideoProfile(videoUploadState);
            } else {
              videoUploadState.setSyncState("waiting");
              videoUploadState.incrementSyncTriesFailedCount();
              videoSyncCache.saveVideoProfile(videoUploadState);
            }
            this.logDebug(LOG_TAG, "Sync stopped: " + videoUploadState.toString());
          }
          this.logError(LOG_TAG, "Exception:", e);
        } finally {
          // Runs on every exit, including the early returns inside the loop.
          if (fileInputStream != null) {
            try {
              fileInputStream.close();
            } catch (IOException ignored) {
            }
          }
        }
      }
      this.logDebug(LOG_TAG, "doInBackground: done");
    }
    return null;
  }

  /**
   * Called after each reply: a "cancel" state clears the cache and returns true, so a cancelled
   * upload records neither progress nor failure.
   */
  private boolean checkCancelled(VideoSyncCache videoSyncCache) {
    // User has cancelled it
    if (videoSyncCache.getVideoProfile().getSyncState().equals("cancel")) {
      videoSyncCache.saveVideoProfile(null);
      this.logDebug(LOG_TAG, "Sync canceled");
      return true;
    }
    return false;
  }

  protected void updateProgress(Integer... progress) {
    super.onProgressUpdate(progress);
    this.reportProgress(100, progress[0]);
  }

  @Override protected void onPreExecute() {
    super.onPreExecute();
  }

  /**
   * Runs on the main thread after the superclass dismisses the dialog. The success marker shows a
   * toast. Any other non-null string is a delete reply: when success is "Y", a code of "11" calls
   * onSuccess, and any other code calls onError2 with the message. A parse failure reports
   * server_unreachable.
   */
  protected void handleResult(String resultStr) {
    super.onPostExecute(resultStr);

    if (resultStr != null) {
      if (resultStr.equals("videoProfileUploadedSuccessfully")) {
        Toast toast = Toast.makeText(context, context.getString(R.string.video_profile_uploaded), Toast.LENGTH_SHORT);
        toast.show();
      } else {
        try {
          JSONObject result = new JSONObject(resultStr);
          if (result.getString("success").equalsIgnoreCase("Y")) {
            JSONObject response = result.getJSONObject("response");

            if (!response.getString("code").equals("11")) {
              if (this.getDelegate() != null) {
                int code;
                try {
                  // A non-numeric code falls back to 0, e.g. "12" gives 12 but "E1" gives 0.
                  code = Integer.parseInt(response.getString("code"));
                } catch (NumberFormatException e) {
                  code = 0;
                }

                ((ResponseListener) this.getDelegate()).onError2(response.toString(), endpoint, "",
                    response.has("msg") ? response.getString("msg") : "", code);
              }
            } else {
              if (this.getDelegate() != null) {
                ((ResponseListener) this.getDelegate()).onSuccess(response.toString(), endpoint, "");
              }
            }
          }
        } catch (Exception e) {
          ((ResponseListener) this.getDelegate()).onError2("{}", endpoint, "",
              Navigator.appContext.getString(R.string.server_unreachable), 0);
          this.logError(LOG_TAG, "Exception ", e);
        }
      }
    }
  }

  private void reportProgress(int maximum, int progress) {
  }
}
