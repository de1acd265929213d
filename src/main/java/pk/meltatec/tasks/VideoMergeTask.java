/*
 * Joins recorded video parts into one MP4 in the background, saves a PNG preview frame next to it,
 * and hands both locations to a StringPairListener delegate. The params hold a list of part names,
 * a format string that turns a name into a file path, and the output name. An empty list yields
 * null. A single part is simply moved to the output path, while several parts are parsed with
 * mp4parser and their audio and video tracks are appended in part order. The parts are deleted
 * once the output exists. A failure in moving, building or writing returns a null path.
 */
package pk.meltatec.tasks;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.coremedia.iso.boxes.Container;
import com.google.common.io.Files;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import pk.meltatec.callbacks.StringPairListener;

public class VideoMergeTask extends BaseDialogTask {

    private static final String LOG_TAG = VideoMergeTask.class.getSimpleName();
    /**
     * Written in the background by mergeVideos and read on the main thread in handleResult; stays
     * null when no preview was saved or the merge failed early.
     */
    private String previewPath;

    @Override
    protected Object doInBackground(Object[] params) {
        return this.mergeVideos(params);
    }

    @Override
    protected void onPostExecute(Object o) {
        this.handleResult((String) o);
    }

    /**
     * Each name is resolved with the same pattern, e.g. format "/dir/%s.mp4" with name "p1" gives
     * "/dir/p1.mp4", and the output path is built the same way from params[2].
     */
    protected String mergeVideos(Object[] params) {
        //Getting parameters
        List<String> parts = (List<String>) params[0];
        String formatterString = (String) params[1];
        String newFilePath = (String) params[2];

        //Initializing
        String newPath = String.format(formatterString, newFilePath);

        try {
            // An empty list returns null without touching any file.
            if (parts.size() < 1) {
                newPath = null;
            }
            //No need of merging, a single part is present
            else if (parts.size() == 1) {
                File file = new File(String.format(formatterString, parts.get(0)));
                File newFile = new File(newPath);

                // After the move the source path no longer exists, so the following deleteParts
                // call finds nothing to remove for it.
                Files.move(file, newFile);

                this.deleteParts(formatterString, parts);

                //Wait few millisecond
                Thread.sleep(100);

                Bitmap frame = this.extractFrame(newPath);
                // The timestamp in the name gives each preview a distinct file, so repeated merges
                // in one folder do not overwrite each other.
                String previewFile = newFile.getParentFile().getAbsolutePath() + "/preview" + System.currentTimeMillis() + ".png";
                previewPath = this.savePreview(previewFile, frame);
            }
            //Merge multiple sub-parts into a complete video
            else {
                List<Movie> inMovies = new ArrayList<>();
                for (int i = 0; i < parts.size(); i++) {
                    try {
                        // A part that fails to parse is printed and skipped, so the output is
                        // built from the parts that did parse.
                        inMovies.add(MovieCreator.build(String.format(formatterString, parts.get(i))));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                //Collecting audio(if present) and video(if present) tracks
                List<Track> audio = new LinkedList<>();
                List<Track> video = new LinkedList<>();
                for (Movie m : inMovies) {
                    for (Track t : m.getTracks()) {
                        // "soun" and "vide" are the MP4 handler types for sound and video; tracks
                        // of any other handler are dropped from the output.
                        if (t.getHandler().equals("soun"))
                            audio.add(t);

                        if (t.getHandler().equals("vide"))
                            video.add(t);
                    }
                }

                //Creating final MP4 movie
                Movie result = new Movie();
                // AppendTrack concatenates the tracks in list order, which follows part order, so
                // the parts play back to back; a kind with no tracks is left out entirely.
                if (audio.size() > 0)
                    result.addTrack(new AppendTrack(audio.toArray(new Track[audio.size()])));

                if (video.size() > 0)
                    result.addTrack(new AppendTrack(video.toArray(new Track[video.size()])));

                DefaultMp4Builder outputBuilder = new DefaultMp4Builder();
                Container out = outputBuilder.build(result);

                //Saving it to a file
                File newFile = new File(newPath);
                FileOutputStream fout = new FileOutputStream(newFile);
                // The stream is closed even if writing throws; the exception then reaches the
                // outer catch, and the parts stay on disk because deleteParts is never reached.
                try {
                    FileChannel fc = fout.getChannel();
                    out.writeContainer(fc);
                } finally {
                    fout.close();
                }

                this.deleteParts(formatterString, parts);
                Bitmap frame = this.extractFrame(newPath);
                String previewFile = newFile.getParentFile().getAbsolutePath() + "/preview" + System.currentTimeMillis() + ".png";
                previewPath = this.savePreview(previewFile, frame);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception escaping the branches above discards the path, so the delegate
            // receives null rather than a half-written file.
            newPath = null;
        }
        return newPath;
    }

    /**
     * Runs on the main thread: the superclass call dismisses the dialog, then the delegate gets
     * the video path (or null) and the preview URI string (or null).
     */
    protected void handleResult(String filePath) {
        super.onPostExecute(filePath);
        if (this.getDelegate() != null)
            ((StringPairListener) this.getDelegate()).onStringPair(filePath, previewPath);
    }

    private String savePreview(String path, Bitmap bitmap) {
        File imagePreview = new File(path);
        FileOutputStream out = null;
        String newPath = null;
        boolean success = false;
        try {
            if (imagePreview.exists()) {
                imagePreview.delete();
                imagePreview.createNewFile();
            }
            out = new FileOutputStream(path);
            success = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (success) {
            this.logDebug(LOG_TAG, "preview save successful");
            newPath = Uri.fromFile(imagePreview).toString();
        } else {
            this.logDebug(LOG_TAG, "preview save failure");
            if (imagePreview.exists()) {
                imagePreview.delete();
            }
        }

        return newPath;
    }

    /**
     * Failures such as an unreadable file are printed and yield null, which savePreview then
     * reports as a failed save. The retriever is released in every case.
     */
    private Bitmap extractFrame(String path) {
        MediaMetadataRetriever retriver = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            retriver.setDataSource(path);
            retriver.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_DURATION);
            //getting the sync frame closest to 2000 microseconds
            bitmap = retriver.getFrameAtTime(
                    2000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (Exception e) {
            System.out.println("Exception= " + e);
        } finally {
            try {
                retriver.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }

    /**
     * Removes every part file that still exists and logs each delete result; missing files are
     * skipped without error.
     */
    private boolean deleteParts(String pattern, List<String> parts) {
        int counter = 0;
        int total = parts.size();
        String path;

        //Deleting parts which used for merging
        for (int i = 0; i < parts.size(); i++) {
            File part = new File(String.format(pattern, parts.get(i)));
            if (part.exists()) {
                path = part.getAbsolutePath();
                this.logDebug(LOG_TAG, path + ", isDeletedSuccessful" + part.delete());
            }
            counter++;
        }

        return counter == total;
    }
}
