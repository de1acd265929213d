package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for Google Play services' Google+ share dialog, which can't run here: the builder makes
 * a plain send intent with the text.
 */
public class PlusShare {

    public static class Builder {

        private final Intent intent = new Intent(Intent.ACTION_SEND);

        public Builder(Activity activity) {
        }

        public Builder setType(String type) {
            intent.setType(type);
            return this;
        }

        public Builder setText(CharSequence text) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
            return this;
        }

        public Intent getIntent() {
            return intent;
        }
    }
}
