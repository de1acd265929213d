package pk.meltatec.sync;

/**
 * State 2 is skipped if the listener was garbage-collected during sync.
 */
public interface ProgressListener {
	
	/**
	 * Implement this interface to listen changes (start, end) of sync
	 * 
	 * @param state
	 *            <code>1</code> indicates started <br>
	 *            <code>2</code> indicates sync ended.
	 * 
	 */
	public void onProgress(int state);

}
