/*
 * Runs an AsyncTask tied to an optional progress Dialog and a delegate, both held weakly.
 * setDialog must be called before execute, so that onPreExecute can route the dialog's dismiss and
 * cancel events into one handler that cancels the task. onCancelled and onPostExecute dismiss the
 * dialog when it is still showing and its owner activity is alive. Subclasses read the delegate in
 * their own result handlers.
 */
package pk.meltatec.tasks;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import java.lang.ref.WeakReference;

import pk.meltatec.utils.CancelDismissListener;

public abstract class BaseDialogTask<Params, Progress, Result, Delegate> extends AsyncTask<Params, Progress, Result> {

    /**
     * Weak references stop a task that outlives its screen from holding the dialog, listener or
     * delegate in memory; each getter returns null once its referent has been collected.
     */
    private WeakReference<Dialog> dialogRef;
    private WeakReference<CancelDismissListener> listenerRef;
    private WeakReference<Delegate> delegateRef;
    /**
     * Set on the first close, so the dialog listener is notified at most once per dialog;
     * setDialog clears it again.
     */
    private boolean userCancelled;

    public Dialog getDialog() {
        return dialogRef == null ? null : dialogRef.get();
    }

    public BaseDialogTask setDialog(Dialog dialog) {
        dialogRef = dialog == null ? null : new WeakReference<>(dialog);
        userCancelled = false;
        return this;
    }

    public CancelDismissListener getDialogListener() {
        return listenerRef == null ? null : listenerRef.get();
    }

    public Delegate getDelegate() {
        return delegateRef == null ? null : delegateRef.get();
    }

    public BaseDialogTask setDelegate(Delegate delegate) {
        delegateRef = delegate == null ? null : new WeakReference<>(delegate);
        return this;
    }

    protected void logError(String TAG, String message, Exception e) {
        Log.e(TAG, message, e);
    }

    protected void logDebug(String TAG, String message) {
        Log.d(TAG, message);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        this.dismissDialog(this.getDialog());
    }

    /**
     * Leaves the dialog alone when it is hidden, has no owner activity, or that activity is
     * finishing.
     */
    private void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() != null
                && !dialog.getOwnerActivity().isFinishing()) {
            getDialog().dismiss();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (this.getDialog() != null) {
            CancelDismissListener listener = new CancelDismissListener() {
                @Override
                public void onDialogClosed(DialogInterface dialog, int method) {
                    // Guards against re-entry: onCancelled dismisses the dialog, which fires this
                    // handler again, but isCancelled is then already true.
                    if (!isCancelled()) {
                        if (!userCancelled && getDialogListener() != null)
                            getDialogListener().onDialogClosed(getDialog(), method);

                        userCancelled = true;
                        cancel(true);
                    }
                }
            };
            if (getDialog() != null) {
                getDialog().setOnDismissListener(listener);
                getDialog().setOnCancelListener(listener);
            }
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        this.dismissDialog(this.getDialog());
    }
}
