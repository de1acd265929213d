package com.gsma.mobileconnect.helpers;

/**
 * Stand-in for the GSMA Mobile Connect SDK's settings, which can't run here: the app's client
 * registration and the state of one sign-in.
 */
public class MobileConnectConfig {

    private String clientId;
    private String clientSecret;
    private String discoveryURL;
    private String applicationURL;
    private String discoveryRedirectURL;
    private String authorizationState;
    private String authorizationScope;
    private String identifiedMCC;

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public String getDiscoveryURL() {
        return discoveryURL;
    }

    public void setDiscoveryURL(String discoveryURL) {
        this.discoveryURL = discoveryURL;
    }

    public String getApplicationURL() {
        return applicationURL;
    }

    public void setApplicationURL(String applicationURL) {
        this.applicationURL = applicationURL;
    }

    public String getDiscoveryRedirectURL() {
        return discoveryRedirectURL;
    }

    public void setDiscoveryRedirectURL(String discoveryRedirectURL) {
        this.discoveryRedirectURL = discoveryRedirectURL;
    }

    public String getAuthorizationState() {
        return authorizationState;
    }

    public void setAuthorizationState(String authorizationState) {
        this.authorizationState = authorizationState;
    }

    public String getAuthorizationScope() {
        return authorizationScope;
    }

    public void setAuthorizationScope(String authorizationScope) {
        this.authorizationScope = authorizationScope;
    }

    /** The country code of the SIM's operator; none here. */
    public String getIdentifiedMCC() {
        return identifiedMCC;
    }
}
