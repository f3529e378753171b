package com.galnonia.justriddles.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.widget.Toast;

import com.galnonia.justriddles.R;

/**
 * Process-wide singleton over one preferences file.
 */
public class PrefsManager {
    private static PrefsManager instance;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    // Private constructor to prevent direct instantiation
    private PrefsManager(Context context) {
        prefs = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        // One editor is reused for every write.
        editor = prefs.edit();
    }

    // Singleton method to get instance
    public static synchronized PrefsManager getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the singleton from holding an activity.
            instance = new PrefsManager(context.getApplicationContext());
        }
        return instance;
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void decodeKey(Context context) {

        try {
            String receivedKey = CommonUtils.encodedKey;

            // Base64 turns 16 bytes into 24 characters, so an encoded key never has length 16. A
            // key that is already 16 characters is left alone, which keeps later calls from
            // decoding it twice.
            if (receivedKey != null && receivedKey.length() != 16) {
                final byte[] decodedBytes = Base64.decode(receivedKey, Base64.DEFAULT);
                CommonUtils.encodedKey = new String(decodedBytes);
            }

        } catch (Exception e) {
            // On failure encodedKey keeps its previous value and only a toast is shown.
            Toast.makeText(context, context.getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Gets a boolean value associated with the specified key.
     *
     * @param key          The key to retrieve the value for.
     * @param defaultValue The default value to return if the key is not found.
     * @return The boolean value associated with the key.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    /**
     * Sets an integer value associated with the specified key in SharedPreferences.
     *
     * @param key   The key to store the value for.
     * @param value The integer value to store.
     */
    public void putInt(String key, int value) {
        editor.putInt(key, value);
        // commit writes synchronously and blocks the calling thread until stored; its result is
        // ignored.
        editor.commit();
    }

    /**
     * Sets a String value associated with the specified key in SharedPreferences.
     *
     * @param key   The key to store the value for.
     * @param value The String value to store.
     */
    public void putString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Sets a boolean value associated with the specified key in SharedPreferences.
     *
     * @param key   The key to store the value for.
     * @param value The boolean value to store.
     */
    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }
}
