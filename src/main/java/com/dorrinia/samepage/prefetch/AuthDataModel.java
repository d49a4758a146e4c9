/*
 * Parses a JSON object of stored authentication values into a string map and answers lookups by
 * key, returning null for any absent key.
 */
package com.dorrinia.samepage.prefetch;

import com.dorrinia.samepage.logging.Dbg;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthDataModel {

    private Map<String, String> data;

    public AuthDataModel(String jsonData) {
        data = new HashMap<>();
        try {
            // A null input is parsed as an empty string, which fails to parse, so the model stays
            // empty. A failure part way through keeps the keys already copied.
            JSONObject obj = new JSONObject(jsonData != null ? jsonData : "");
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                data.put(key, obj.getString(key));
            }
        } catch (JSONException ex) {
            Dbg.debug("AuthDataModel: invalid data: " + ex.getMessage());
        }
    }

    public String getValue(String name) {
        return data.get(name);
    }
}
