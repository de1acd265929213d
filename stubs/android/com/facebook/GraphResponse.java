package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's Graph API response (Facebook can't be reached here): the
 * fields that the request asked for, or an error.
 */
public class GraphResponse {

    private final JSONObject object;
    private final String error;

    GraphResponse(JSONObject object, String error) {
        this.object = object;
        this.error = error;
    }

    /** Null when the request succeeded. */
    public String getError() {
        return error;
    }

    public JSONObject getJSONObject() {
        return object;
    }
}
