/*
 * Sets up a bitmap cache keyed by string, with its map in access order so iteration starts at the
 * least recently used entry. Its limit is a quarter of the maximum heap, e.g. 256 MB gives 64 MB.
 */
package pk.meltatec.seeker;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class MemoryCache {

	private Map<String, Bitmap> cache = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));
	private long currentSize = 0;
	private long sizeLimit = 1000000;
	
	public MemoryCache() {
		/**
		 *  use 25% of available heap size
		 */
		setSizeLimit(Runtime.getRuntime().maxMemory() / 4);
	}
	
	public void setSizeLimit(final long newLimit) {
		sizeLimit = newLimit;
		Log.i("MemoryCache", "MemoryCache will use up to " + sizeLimit/1024./1024. + "MB");
	}
	

}
