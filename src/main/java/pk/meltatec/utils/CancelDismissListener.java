package pk.meltatec.utils;

import android.content.DialogInterface;

/**
 * One callback for a dialog's dismiss and cancel: which is 1 when it is dismissed and 2 when the
 * user cancels it.
 */
public abstract class CancelDismissListener implements DialogInterface.OnDismissListener, DialogInterface.OnCancelListener {

    public abstract void onDialogClosed(DialogInterface dialog, int which);

    @Override
    public void onDismiss(DialogInterface dialog) {
        onDialogClosed(dialog, 1);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        onDialogClosed(dialog, 2);
    }
}
