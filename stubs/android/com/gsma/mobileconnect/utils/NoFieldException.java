package com.gsma.mobileconnect.utils;

/**
 * Stand-in for the GSMA Mobile Connect SDK's "field missing from the JSON" error, which can't run
 * here.
 */
public class NoFieldException extends Exception {

    public NoFieldException(String field) {
        super("Missing field " + field);
    }
}
