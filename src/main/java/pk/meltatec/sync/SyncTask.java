/*
 * Runs DatabaseSync.syncData off the main thread with the first execute argument as the JSON
 * response, passing the listener only if it is still reachable.
 */
package pk.meltatec.sync;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public class SyncTask extends AsyncTask<String, Void, Void> {

	private Context context;
	private WeakReference<ProgressListener> listenerRef;

	public SyncTask(Context context, ProgressListener listener) {
		this.context = context;
		if (listener != null) {
			listenerRef = new WeakReference<>(listener);
		}
	}

	// Sync AsyncTask
	@Override
	protected Void doInBackground(String... param) {
		DatabaseSync.syncData(context, param[0], listenerRef == null ? null : listenerRef.get());
		listenerRef = null;
		return null;
	}

}
