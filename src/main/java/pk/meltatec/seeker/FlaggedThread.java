/*
 * Thread running a given Runnable, with a public finished flag for callers.
 */
package pk.meltatec.seeker;

public class FlaggedThread extends Thread {

	public boolean finished;

	public FlaggedThread(Runnable runnable) {
		super(runnable);
	}

}
