/*
 * Chooses a cache directory, a folder named chalo on external storage when that is mounted and
 * otherwise the app's internal cache, and creates it when it is missing.
 */
package pk.meltatec.seeker;

import android.content.Context;

import java.io.File;

public class FileCache {
	private File cacheDirectory;

	public FileCache(Context context) {
		//Find the dir to use as cache

		if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			cacheDirectory = new File(android.os.Environment.getExternalStorageDirectory(),"chalo");
		} else {
			cacheDirectory = context.getCacheDir();
		}
		
		if (!cacheDirectory.exists()) {
			cacheDirectory.mkdirs();
		}
	}
}
