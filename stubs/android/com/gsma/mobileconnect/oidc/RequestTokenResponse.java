package com.gsma.mobileconnect.oidc;

/**
 * Stand-in for the GSMA Mobile Connect SDK's token response, which can't run here: the id token
 * that the operator issued. The SDK's error response, response data and parsed id token are this
 * one object.
 */
public class RequestTokenResponse {

    private final String idToken;

    public RequestTokenResponse(String idToken) {
        this.idToken = idToken;
    }

    public boolean hasErrorResponse() {
        return false;
    }

    public RequestTokenResponse getErrorResponse() {
        return this;
    }

    public String get_error() {
        return null;
    }

    public RequestTokenResponse getResponseData() {
        return this;
    }

    public RequestTokenResponse getParsedIdToken() {
        return this;
    }

    public String get_id_token() {
        return idToken;
    }
}
