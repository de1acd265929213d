package com.gsma.mobileconnect.helpers;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.gsma.mobileconnect.discovery.DiscoveryResponse;
import com.gsma.mobileconnect.oidc.RequestTokenResponse;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * Stand-in for the GSMA Mobile Connect SDK's OpenID Connect authorization, which can't run here
 * (no operator): the user's consent at the operator gives the id token that a test puts in
 * idToken; without one the authorization fails.
 */
public class AuthorizationService {

    public static String idToken;

    public void authorize(MobileConnectConfig config, String authorizationUri, String scope, String redirectUri,
                          String state, String nonce, int maxAge, String acrValues, Activity activity,
                          final AuthorizationListener listener, DiscoveryResponse discoveryResponse,
                          HashMap<String, Object> options) throws UnsupportedEncodingException {
        final String token = idToken;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token == null) {
                    listener.authorizationFailed(MobileConnectStatus.error("access_denied"));
                } else {
                    listener.tokenReceived(new RequestTokenResponse(token));
                }
                listener.onAuthorizationDialogClose();
            }
        });
    }
}
