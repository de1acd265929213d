package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google Play services' sign-in result, which can't run here: a success when it
 * holds an account.
 */
public class GoogleSignInResult {

    private final GoogleSignInAccount account;

    public GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    public boolean isSuccess() {
        return account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
