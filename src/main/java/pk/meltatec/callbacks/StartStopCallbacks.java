/*
 * Contract for two callbacks, onStart2 and onStop2, both without arguments.
 */
package pk.meltatec.callbacks;

public interface StartStopCallbacks {
    void onStart2();
    void onStop2();
}
