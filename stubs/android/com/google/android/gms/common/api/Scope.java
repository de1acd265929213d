package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' OAuth scope, which can't run here: it holds the scope's URI.
 */
public class Scope {

    private final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }

    @Override
    public String toString() {
        return uri;
    }
}
