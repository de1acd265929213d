package com.gsma.mobileconnect.model;

/**
 * Stand-in for the GSMA Mobile Connect SDK's discovery state, which can't run here: no operator
 * has told the device's number, so there is no encrypted MSISDN.
 */
public class DiscoveryModel {

    private static final DiscoveryModel instance = new DiscoveryModel();

    public static DiscoveryModel getInstance() {
        return instance;
    }

    public String getEncryptedMSISDN() {
        return null;
    }
}
