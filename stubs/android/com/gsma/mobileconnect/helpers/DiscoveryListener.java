package com.gsma.mobileconnect.helpers;

/**
 * Stand-in for the GSMA Mobile Connect SDK's discovery callbacks, which can't run here.
 */
public interface DiscoveryListener {

    void discoveryComplete(MobileConnectStatus status);

    void discoveryFailed(MobileConnectStatus status);

    void onDiscoveryDialogClose();
}
