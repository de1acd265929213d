package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

/**
 * Stand-in for Google Play services' OAuth token source, which can't run here: it hands out the
 * token that a test sets in token for the signed-in account, and fails without one.
 */
public final class GoogleAuthUtil {

    public static String token;

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        if (accountName == null || token == null) {
            throw new GoogleAuthException("No token for " + accountName);
        }
        return token;
    }
}
