/*
 * A single static helper that wraps org.json parsing of the text the game page sends to native
 * code.
 */
package com.alnelio;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {
    /**
     * Parses a message from the game page. One that is not a JSON object throws JSONException.
     */
    public static JSONObject GetJSON(String message) throws JSONException {
        return new JSONObject(message);
    }
}
