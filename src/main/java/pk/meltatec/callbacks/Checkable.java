/*
 * Contract that exposes a checked state as a boolean through isChecked.
 */
package pk.meltatec.callbacks;

public interface Checkable {

    boolean isChecked();
}
