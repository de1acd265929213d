package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;

/**
 * Stand-in for Google Play services' Google sign-in, which can't run here: the sign-in intent
 * opens nothing, and its result is the Google account signed in on the device (the Plus
 * stand-in's signedInAccount and signedInPerson, which a test sets), or a failure without one.
 */
public final class Auth {

    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>("Auth.GOOGLE_SIGN_IN_API");

    public static final SignInApi GoogleSignInApi = new SignInApi();

    public static class SignInApi {

        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        }

        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (Plus.signedInAccount == null || Plus.signedInPerson == null) {
                return new GoogleSignInResult(null);
            }
            return new GoogleSignInResult(new GoogleSignInAccount(
                    Plus.signedInPerson.getDisplayName(), Plus.signedInAccount));
        }

        public void signOut(GoogleApiClient client) {
            Plus.signedInAccount = null;
            Plus.signedInPerson = null;
        }

        public void revokeAccess(GoogleApiClient client) {
            signOut(client);
        }
    }
}
