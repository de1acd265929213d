package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google Play services' signed-in Google account, which can't run here.
 */
public class GoogleSignInAccount {

    private final String displayName;
    private final String email;

    public GoogleSignInAccount(String displayName, String email) {
        this.displayName = displayName;
        this.email = email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }
}
