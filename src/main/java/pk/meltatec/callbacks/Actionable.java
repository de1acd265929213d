/*
 * Callback contract with a single no-argument perform action and no result.
 */
package pk.meltatec.callbacks;

public interface Actionable {

    void perform();
}
