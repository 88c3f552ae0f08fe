package com.galbevel.tracemusic.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a reply body as a JSON object.
 */
public class ResponseParser {

    /**
     * Null for a null body or one that is not a JSON object.
     */
    public static JSONObject parse(String response) {
        if (response == null) {
            return null;
        }
        try {
            return new JSONObject(response);
        } catch (JSONException e) {
            return null;
        }
    }
}
