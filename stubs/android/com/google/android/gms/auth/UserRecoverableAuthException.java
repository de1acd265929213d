package com.google.android.gms.auth;

/**
 * Stand-in for Google Play services' "the user must approve" authentication error, which can't
 * run here; the GoogleAuthUtil stand-in never raises it.
 */
public class UserRecoverableAuthException extends GoogleAuthException {

    public UserRecoverableAuthException(String message) {
        super(message);
    }
}
