package pk.meltatec.tasks;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Fetches up to two images in the background, then posts the builder's notification with whichever
 * images loaded.
 */
public class ImageNotificationTask extends AsyncTask {

    /**
     * Instances
     */
    private Context context;
    private NotificationCompat.Builder builder;
    private Bitmap largeIcon;
    private Bitmap bigPicture;

    /**
     * ImageNotificationTask constructor
     *
     * @param context  context to be used for getSystemService
     * @param builtord builtord builder to be used for setting images.
     */
    public ImageNotificationTask(Context context, NotificationCompat.Builder builtord) {
        this.context = context;
        this.builder = builtord;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return this.loadImages((String[]) params);
    }

    @Override
    protected void onPostExecute(Object o) {
        this.showNotification((Bitmap) o);
    }

    /**
     * Loading large_icon image and big_picture image from server
     *
     * @param url take url for fetching image from server
     */
    protected Bitmap loadImages(String... url) {
        // Index 0 is the large icon URL and index 1 the big picture URL. The array needs at least
        // two entries, and a null entry skips that image.
        if (url[0] != null) {
            largeIcon = downloadBitmap(url[0]);
        }

        if (url[1] != null) {
            bigPicture = downloadBitmap(url[1]);
        }

        // Results are passed through the fields, not the return value.
        return null;
    }

    /**
     * Showing notification with loaded image
     *
     * @param result image to show in notification.
     */
    protected void showNotification(Bitmap result) {
        super.onPostExecute(result);
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The id is fixed, so each post replaces the previous notification with id 2.
            int notifyId = 2;

            if (largeIcon != null) {
                builder.setLargeIcon(largeIcon);
            }

            if (bigPicture != null) {
                builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bigPicture));
            }

            Notification notification = builder.build();
            notificationManager.notify(notifyId, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Download bitmap from server
     *
     * @param url take url for fetching image from server
     * @return bitmap to add in notification.
     */
    private Bitmap downloadBitmap(String url) {
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        try {
            URL download = new URL(url);
            urlConnection = (HttpURLConnection) download
                    .openConnection();
            urlConnection.setDoInput(true);
            urlConnection.connect();
            inputStream = urlConnection.getInputStream();
            // Returns null when the stream cannot be decoded. Connection and read failures also
            // give null, leaving the builder unchanged for that image.
            return BitmapFactory.decodeStream(inputStream);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return null;
    }
}
