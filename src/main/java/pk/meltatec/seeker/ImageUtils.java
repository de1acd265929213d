package pk.meltatec.seeker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Image helper functions
 *
 */
public class ImageUtils {

  private static InputStream inputStream = null;
  private static JSONObject configJson = null;
  private static JSONObject settingsJson = null;

  private static JSONArray itemsArray = null;
  /**
   * Target box ratio: 640 / 480 = 1.333.
   */
  private static double aspectRatio = 640.0 / 480;

  private static String sessionToken = "";
  private static String baseUrl = "http://demoapi.example/rest/";

  /**
   * Scale the image to fit 640x480 and write it back to the same path
   *
   * @param imagePath         the imagePath
   * @param isOriginalSize    read the image with its EXIF rotation applied
   * @param shouldCompress    write the image as JPEG
   * @return the resized image
   * @throws IOException IO
   */
  public static File resizeImageFile(final String imagePath, final Boolean isOriginalSize, final Boolean shouldCompress) throws IOException {

    // get the image
    Bitmap bitmap;
    // isOriginalSize and shouldCompress are unboxed, so a null Boolean throws
    // NullPointerException.
    if (isOriginalSize) {
      bitmap = loadRotatedBitmap(imagePath);
    } else {
      bitmap = BitmapFactory.decodeFile(imagePath);
    }

    // Reached when decoding fails, or when loadRotatedBitmap returns null after an EXIF read
    // error.
    if (bitmap == null) {
      throw new FileNotFoundException(imagePath.substring(imagePath.lastIndexOf('/') + 1) + "\n" + "Not Found");
    }

    // scale image to fit 640x480
    double iw = bitmap.getWidth();
    double ih = bitmap.getHeight();
    double nw = 640.0;
    double nh = 480.0;
    // 1600x900 gives ar 1.78 > 1.33, so the result is 640x360. 900x1600 gives ar 0.5625, so the
    // result is 270x480. The (int) casts truncate, and smaller images are scaled up.
    double ar = iw / ih;

    // wider than 4:3: width 640
    if (ar > aspectRatio) {
      nw = 640.0;
      nh = 640 / ar;
      bitmap = Bitmap.createScaledBitmap(bitmap, (int) nw, (int) nh, true);
    } else {
      // height 480
      nw = 480 * ar;
      nh = 480;
      bitmap = Bitmap.createScaledBitmap(bitmap, (int) nw, (int) nh, true);
    }

    // save the image
    if (shouldCompress) {
      FileOutputStream out = new FileOutputStream(imagePath);
      bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
      out.flush();
      out.close();
    }

    // The returned File points at the same path that was overwritten.
    return new File(imagePath);

  }

  /**
   * Loads a bitmap from the file and rotates it according to its EXIF orientation
   *
   * @param filePath the filePath
   * @return the rotated bitmap, or null when the EXIF data can't be read
   */
  public static Bitmap loadRotatedBitmap(final String filePath) {

    // first decode the image from file path
    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
    // The bounds-only decode fills outWidth and outHeight without allocating pixels. Those sizes
    // become the source rectangle for createBitmap below.
    bmOptions.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(filePath, bmOptions);

    Bitmap bm = BitmapFactory.decodeFile(filePath);
    if (bm == null) {
      return null;
    }
    Bitmap rotatedBitmap = null;

    // read the exif orientation and rotate the image
    ExifInterface exif;
    float angle = 0;
    try {
      exif = new ExifInterface(filePath);
      String orientString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
      // A missing tag counts as normal. A non-numeric tag throws NumberFormatException, which the
      // IOException handler does not catch.
      int orientation = orientString != null ? Integer.parseInt(orientString) : ExifInterface.ORIENTATION_NORMAL;

      // Orientation codes other than these four leave the angle at 0.
      switch (orientation) {
        case ExifInterface.ORIENTATION_NORMAL:
          angle = 0;
          break;
        case ExifInterface.ORIENTATION_ROTATE_90:
          angle = 90;
          break;
        case ExifInterface.ORIENTATION_ROTATE_180:
          angle = 180;
          break;
        case ExifInterface.ORIENTATION_ROTATE_270:
          angle = 270;
          break;
      }

      Matrix mat = new Matrix();
      // Rotating about the centre with filtering on makes createBitmap return a bitmap whose width
      // and height are swapped for 90 and 270.
      mat.postRotate(angle, bm.getWidth() / 2.0F, bm.getHeight() / 2.0F);
      rotatedBitmap = Bitmap.createBitmap(bm, 0, 0, bmOptions.outWidth, bmOptions.outHeight, mat, true);
    } catch (IOException e) {
      e.printStackTrace();
    }

    return rotatedBitmap;
  }

  /**
   * Load the bitmap and rotate based on passed orientation
   * @param filePath        the path
   * @param orientString    the EXIF orientation code or a rotation in degrees
   * @return the bitmap
   */
  public static Bitmap loadRotatedBitmapWithOrientation(final String filePath, final String orientString) {

    // first decode the image from file path
    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
    bmOptions.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(filePath, bmOptions);

    Bitmap bm = BitmapFactory.decodeFile(filePath);
    Bitmap rotatedBitmap = null;

    // rotate the image by the given orientation
    float angle = 0;
    try {
      // Unlike loadRotatedBitmap, a parse failure here is caught and the method returns null.
      int orientation = orientString != null ? Integer.parseInt(orientString) : ExifInterface.ORIENTATION_NORMAL;

      switch (orientation) {
        case ExifInterface.ORIENTATION_NORMAL:
          angle = 0;
          break;
        case ExifInterface.ORIENTATION_ROTATE_90:
          angle = 90;
          break;
        case ExifInterface.ORIENTATION_ROTATE_180:
          angle = 180;
          break;
        case ExifInterface.ORIENTATION_ROTATE_270:
          angle = 270;
          break;
        default:
          // any other value is taken as degrees
          angle = orientation;
          break;
      }

      Matrix mat = new Matrix();
      mat.postRotate(angle, bm.getWidth() / 2.0F, bm.getHeight() / 2.0F);
      rotatedBitmap = Bitmap.createBitmap(bm, 0, 0, bmOptions.outWidth, bmOptions.outHeight, mat, true);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return rotatedBitmap;

  }

  /**
   * Read the EXIF rotation degrees from the photo
   *
   * @param filePath the imagePath
   * @return the total degree
   */
  public static String readOrientationDegrees(final String filePath) {

    // Stays "0" when the file's EXIF data can't be read.
    String angle = "0";

    ExifInterface exif;
    try {
      exif = new ExifInterface(filePath);
      String orientString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
      int orientation = orientString != null ? Integer.parseInt(orientString) : ExifInterface.ORIENTATION_NORMAL;

      switch (orientation) {
        case ExifInterface.ORIENTATION_NORMAL:
          angle = "0";
          break;
        case ExifInterface.ORIENTATION_ROTATE_90:
          angle = "90";
          break;
        case ExifInterface.ORIENTATION_ROTATE_180:
          angle = "180";
          break;
        case ExifInterface.ORIENTATION_ROTATE_270:
          angle = "270";
          break;
        default:
          // Unlisted codes are returned as their raw number, e.g. code 2 gives "2".
          angle = "" + orientation;
          break;
      }
    } catch (IOException e) {
      e.printStackTrace();
    }

    return angle;

  }

}
