package com.gsma.mobileconnect.utils;

/**
 * Stand-in for the GSMA Mobile Connect SDK's operator endpoints from discovery, which can't run
 * here.
 */
public class ParsedOperatorIdentifiedDiscoveryResult {

    private final String authorizationHref;
    private final String tokenHref;

    ParsedOperatorIdentifiedDiscoveryResult(String authorizationHref, String tokenHref) {
        this.authorizationHref = authorizationHref;
        this.tokenHref = tokenHref;
    }

    public String getAuthorizationHref() {
        return authorizationHref;
    }

    public String getTokenHref() {
        return tokenHref;
    }
}
