package com.gsma.mobileconnect.utils;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Stand-in for the GSMA Mobile Connect SDK's discovery parser, which can't run here: it reads the
 * operator's authorization and token links, or gives null when there are none.
 */
public final class JsonUtils {

    public static ParsedOperatorIdentifiedDiscoveryResult parseOperatorIdentifiedDiscoveryResult(JsonNode data) {
        JsonNode links = data.path("response").path("apis").path("operatorid").path("link");
        String authorizationHref = null;
        String tokenHref = null;
        for (JsonNode link : links) {
            if ("authorization".equals(link.path("rel").asText())) {
                authorizationHref = link.path("href").asText();
            } else if ("token".equals(link.path("rel").asText())) {
                tokenHref = link.path("href").asText();
            }
        }
        return authorizationHref == null && tokenHref == null ? null
                : new ParsedOperatorIdentifiedDiscoveryResult(authorizationHref, tokenHref);
    }
}
