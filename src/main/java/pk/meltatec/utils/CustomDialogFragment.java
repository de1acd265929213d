/*
 * Shows a rey material dialog built by a CustomBuilder and sends its button clicks and its first
 * start to overridable hooks on that builder. newInstance stores the builder in the inherited
 * mBuilder; onStart then reports the fragment once, after the dialog and its content exist.
 */
package pk.meltatec.utils;

import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;

/**
 * A rey dialog with a content layout and two buttons, built by a CustomBuilder. Its builder hears
 * the button clicks and, once the dialog is shown with its content, onFragmentInflated.
 */
public class CustomDialogFragment extends DialogFragment {

    /**
     * Kept per fragment object: the hook fires at the first onStart only, not again when the
     * fragment restarts.
     */
    private boolean inflatedReported;

    public static DialogFragment newInstance(CustomBuilder builder) {
        CustomDialogFragment fragment = new CustomDialogFragment();
        fragment.mBuilder = builder;
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The instanceof check also skips a null builder or one of another Dialog.Builder type.
        if (!inflatedReported && mBuilder instanceof CustomBuilder) {
            inflatedReported = true;
            ((CustomBuilder) mBuilder).onFragmentInflated(this);
        }
    }

    /** Each button's default closes the dialog. */
    public static class CustomBuilder extends Dialog.Builder {

        public CustomBuilder(int styleId) {
            super(styleId);
        }

        public CustomBuilder setLayout(int layoutId) {
            contentView(layoutId);
            return this;
        }

        public CustomBuilder setPositiveButton(String text) {
            positiveAction(text);
            return this;
        }

        public CustomBuilder setNegativeButton(String text) {
            negativeAction(text);
            return this;
        }

        public void onPositiveClick(DialogFragment dialogFragment) {
            dialogFragment.dismiss();
        }

        public void onNegativeClick(DialogFragment dialogFragment) {
            dialogFragment.dismiss();
        }

        public void onFragmentInflated(DialogFragment dialogFragment) {
        }

        /**
         * Routes the rey callback to the hook; override onPositiveClick without calling dismiss to
         * keep the dialog open.
         */
        @Override
        public void onPositiveActionClicked(DialogFragment fragment) {
            onPositiveClick(fragment);
        }

        @Override
        public void onNegativeActionClicked(DialogFragment fragment) {
            onNegativeClick(fragment);
        }
    }
}
