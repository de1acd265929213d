/*
 * Playback contract: query running or paused state, then start, pause or stop.
 */
package pk.meltatec.callbacks;

public interface PlaybackControls {
    boolean isRunning();
    boolean isPaused();
    void start();
    void pause();
    void stop();
}
