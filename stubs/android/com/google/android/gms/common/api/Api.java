package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' API key (Plus.API, AppIndex.API, Auth.GOOGLE_SIGN_IN_API),
 * which can't run here: it only names the API that a client is built with.
 */
public class Api<O> {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
