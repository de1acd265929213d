package com.gsma.mobileconnect.helpers;

import com.gsma.mobileconnect.oidc.RequestTokenResponse;

/**
 * Stand-in for the GSMA Mobile Connect SDK's authorization callbacks, which can't run here.
 */
public interface AuthorizationListener {

    void tokenReceived(RequestTokenResponse tokenResponse);

    void authorizationFailed(MobileConnectStatus status);

    void onAuthorizationDialogClose();
}
