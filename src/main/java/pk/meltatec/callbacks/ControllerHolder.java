/*
 * Lets an object store and hand back a PlaybackControls instance.
 */
package pk.meltatec.callbacks;

public interface ControllerHolder {
    void setController(PlaybackControls controller);
    PlaybackControls getController();
}
