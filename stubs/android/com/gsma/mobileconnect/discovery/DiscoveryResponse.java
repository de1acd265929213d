package com.gsma.mobileconnect.discovery;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Stand-in for the GSMA Mobile Connect SDK's discovery response, which can't run here: the JSON
 * that discovery answered with.
 */
public class DiscoveryResponse {

    private final JsonNode responseData;

    public DiscoveryResponse(JsonNode responseData) {
        this.responseData = responseData;
    }

    public JsonNode getResponseData() {
        return responseData;
    }
}
