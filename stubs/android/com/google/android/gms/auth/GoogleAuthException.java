package com.google.android.gms.auth;

/**
 * Stand-in for Google Play services' authentication error, which can't run here.
 */
public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
