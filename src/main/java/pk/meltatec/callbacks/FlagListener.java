/*
 * Callback told a string flag name together with its new boolean value.
 */
package pk.meltatec.callbacks;

public interface FlagListener {

    void onFlagChanged(String flag, boolean value);
}
