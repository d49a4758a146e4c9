package com.dorrinia.samepage.utils;

import com.dorrinia.samepage.logging.Dbg;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Simplifies common operations over JSON.
 */
public class JSONUtils {

    // puts property into JSON object
    public static void put(JSONObject json, String key, Object value) {
        try {
            // These wrappers swallow JSONException. A failed put leaves the object unchanged, and
            // the caller is not told.
            json.put(key, value);
        } catch (JSONException e) {
            Dbg.critical("JSONUtils.put: error: " + e); // failed to put property into JSON object
        }
    }

    /**
     * The int and boolean overloads keep primitives from being boxed into the Object overload; the
     * resulting JSON is the same.
     */
    public static void put(JSONObject json, String key, int value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            Dbg.critical("JSONUtils.put: error: " + e); // failed to put property into JSON object
        }
    }

    public static void put(JSONObject json, String key, boolean value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            Dbg.critical("JSONUtils.put: error: " + e); // failed to put property into JSON object
        }
    }

    // creates new JSON object with one property
    public static JSONObject newObject(String key, Object value) {
        // The object is always returned, even when put fails. In that case it is empty, not null.
        JSONObject obj = new JSONObject();
        try {
            obj.put(key, value);
        } catch (JSONException e) {
            Dbg.critical("JSONUtils.newObject: error: " + e); // failed to create JSON object
        }
        return obj;
    }

    public static JSONObject newObject(String key, Collection<Byte> values) {
        JSONObject obj = new JSONObject();
        try {
            // Bytes become JSON numbers in the range -128..127, not a Base64 string.
            obj.put(key, new JSONArray(values));
        } catch (JSONException e) {
            Dbg.critical("JSONUtils.newObject: error: " + e); // failed to create JSON object
        }
        return obj;
    }

    public static JSONObject newObject(String key, boolean value) {
        JSONObject obj = new JSONObject();
        try {
            obj.put(key, value);
        } catch (JSONException e) {
            Dbg.critical("JSONUtils.newObject: error: " + e); // failed to create JSON object
        }
        return obj;
    }

}
