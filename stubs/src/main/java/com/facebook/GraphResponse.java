package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's Graph response (not the real SDK): the answered object, or the
 * error message when the request was refused.
 */
public class GraphResponse {
    private final JSONObject object;
    private final String error;

    GraphResponse(JSONObject object, String error) {
        this.object = object;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return object;
    }

    /** The error message, or null when the request was answered. */
    public String getError() {
        return error;
    }
}
