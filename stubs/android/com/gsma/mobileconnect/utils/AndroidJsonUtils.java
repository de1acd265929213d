package com.gsma.mobileconnect.utils;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Stand-in for the GSMA Mobile Connect SDK's JSON field reader, which can't run here.
 */
public final class AndroidJsonUtils {

    public static String getExpectedStringValue(JsonNode node, String name) throws NoFieldException {
        JsonNode value = node == null ? null : node.get(name);
        if (value == null || value.isNull()) {
            throw new NoFieldException(name);
        }
        return value.asText();
    }
}
