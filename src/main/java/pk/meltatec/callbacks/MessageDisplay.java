/*
 * Contract for showing a text message and exposing a material SnackBar.
 */
package pk.meltatec.callbacks;

import com.rey.material.widget.SnackBar;

public interface MessageDisplay {

    void showMessage(String message);

    SnackBar getSnackBar();
}
