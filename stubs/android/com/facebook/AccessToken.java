package com.facebook;

/**
 * Stand-in for the Facebook SDK's access token (Facebook sign-in can't run here): the token of the
 * signed-in Facebook user, set by the login stand-in (LoginManager) and cleared by its logOut.
 */
public class AccessToken {

    private static AccessToken current;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
