/*
 * Callback given the new boolean state after a toggle.
 */
package pk.meltatec.callbacks;

public interface ToggleListener {

    void onToggled(boolean toggled);
}
