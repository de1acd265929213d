package com.gsma.mobileconnect.helpers;

import com.gsma.mobileconnect.discovery.DiscoveryResponse;

/**
 * Stand-in for the GSMA Mobile Connect SDK's step result, which can't run here: an error, an
 * "operator selection needed" with the selection page, or a discovery response.
 */
public class MobileConnectStatus {

    private final boolean error;
    private final String description;
    private final String url;
    private final DiscoveryResponse discoveryResponse;

    private MobileConnectStatus(boolean error, String description, String url, DiscoveryResponse discoveryResponse) {
        this.error = error;
        this.description = description;
        this.url = url;
        this.discoveryResponse = discoveryResponse;
    }

    public static MobileConnectStatus error(String description) {
        return new MobileConnectStatus(true, description, null, null);
    }

    public static MobileConnectStatus operatorSelection(String url) {
        return new MobileConnectStatus(false, null, url, null);
    }

    public static MobileConnectStatus complete(DiscoveryResponse discoveryResponse) {
        return new MobileConnectStatus(false, null, null, discoveryResponse);
    }

    public boolean isError() {
        return error;
    }

    public String getDescription() {
        return description;
    }

    public boolean isOperatorSelection() {
        return !error && url != null;
    }

    public String getUrl() {
        return url;
    }

    public DiscoveryResponse getDiscoveryResponse() {
        return discoveryResponse;
    }

    @Override
    public String toString() {
        return error ? "error: " + description : url != null ? "operator selection: " + url : "discovered";
    }
}
