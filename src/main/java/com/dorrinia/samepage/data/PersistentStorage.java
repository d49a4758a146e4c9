/*
 * Stores string values in a private SharedPreferences file. Each value can be encrypted with
 * Crypto and marked with a fixed prefix, so reads can tell encrypted values apart. Writes go
 * through set, which turns an empty value into a removal. Reads go through get and getAll, which
 * strip the prefix and decrypt on Marshmallow and newer. Every write commits synchronously and
 * returns whether it was persisted.
 */
package com.dorrinia.samepage.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.dorrinia.samepage.utils.Crypto;

import java.util.HashMap;
import java.util.Map;

public class PersistentStorage {

    private static final String SHARED_PREFERENCES_NAMESPACE = "samepage_client";

    private static final String SECURE_DATA_PREFIX = "f6653cf353aa42eb841c887250bec0ae_"; // prefix marking encrypted values

    private final Context context;
    private final SharedPreferences sharedPreferences;

    public PersistentStorage(Context context) {
        this(context, SHARED_PREFERENCES_NAMESPACE);
    }

    /**
     * The preferences are opened through the application context, while the context as passed is
     * kept for building Crypto.
     */
    public PersistentStorage(Context context, String sharedPreferencesNamespace) {
        this.context = context;
        context = context.getApplicationContext();

        this.sharedPreferences = context.getSharedPreferences(
                sharedPreferencesNamespace, Context.MODE_PRIVATE);
    }

    public Boolean contains(String key) {
        return sharedPreferences.contains(key);
    }

    /**
     * A missing key reads as an empty string rather than null, so callers such as isPrototype can
     * compare without a null check.
     */
    public String get(String key) {
        String value = sharedPreferences.getString(key, "");
        return decryptIfNeeded(value);
    }

    public Boolean set(String key, String value) {
        return set(key, value, false);
    }

    /**
     * A null or empty value deletes the key instead of storing it. When encryption yields nothing,
     * false is returned and the previous value stays in place.
     */
    public Boolean set(String key, String value, boolean encryptValue) {
        if (TextUtils.isEmpty(value)) {
            return remove(key);
        }

        String newValue = value;
        if (encryptValue) {
            newValue = encrypt(value);
            // check if encryption succeeded
            if (TextUtils.isEmpty(newValue)) {
                return false;
            }
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, newValue);
        return editor.commit();
    }

    public Boolean remove(String key) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        return editor.commit();
    }

    public Boolean clear() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        return editor.commit();
    }

    /**
     * Only String entries are copied, and values of any other type are left out of the result.
     */
    public Map<String, String> getAll() {
        Map<String, ?> map = sharedPreferences.getAll();
        Map<String, String> newMap = new HashMap<>();

        for (Map.Entry<String, ?> entry : map.entrySet()) {
            if (entry.getValue() instanceof String) {
                String value = (String)entry.getValue();
                newMap.put(entry.getKey(), decryptIfNeeded(value));
            }
        }

        return newMap;
    }

    public boolean isPrototype() {
        return get("isPrototype").equalsIgnoreCase("true");
    }

    public boolean isAppiumTest() {
        return get("appiumTestFlag").equalsIgnoreCase("true");
    }

    /**
     * Below Marshmallow the plain value is returned without the prefix, so it is stored
     * unencrypted and read back unchanged.
     */
    private String encrypt(String value) {
        // encryption is used only on Marshmallow and newer
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return value;
        }

        Crypto crypto = new Crypto(context);
        value = crypto.encrypt(value);

        if (!TextUtils.isEmpty(value)) {
            value = SECURE_DATA_PREFIX + value;
        }
        return value;
    }

    /**
     * Values without the prefix come back as stored. Prefixed values read below Marshmallow also
     * come back as stored, with the prefix still on them.
     */
    private String decryptIfNeeded(String value) {
        if (value != null) {
            if (value.startsWith(SECURE_DATA_PREFIX)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // encryption is used only on Marshmallow and newer
                    value = value.replaceFirst(SECURE_DATA_PREFIX, "");
                    Crypto crypto = new Crypto(context);
                    value = crypto.decrypt(value);
                }
            }
        }
        return value;
    }
}
