/*
 * Callback with a single no-argument onFinish method and no result.
 */
package pk.meltatec.callbacks;

public interface Finishable {

    void onFinish();
}
