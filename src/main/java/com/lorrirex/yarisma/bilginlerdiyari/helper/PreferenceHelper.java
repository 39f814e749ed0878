/*
 * Wraps one private SharedPreferences file, named by the same constant in every method, with typed
 * getters, setters and remove. Each method reopens that file from the given context. The setters
 * use apply, which updates memory at once and writes to disk in the background.
 */
package com.lorrirex.yarisma.bilginlerdiyari.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {

    public PreferenceHelper(){

    }

    /**
     * Returns an empty string for an absent key, so callers test with TextUtils.isEmpty rather
     * than for null.
     */
    public String getString(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("MTSBILDI", Context.MODE_PRIVATE);
        return preferences.getString(key, "");
    }

    public void setBoolean(Context context, String key, Boolean value) {
        SharedPreferences preferences = context.getSharedPreferences("MTSBILDI", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * putInt unboxes value, so a null Integer throws NullPointerException.
     */
    public void setInt(Context context, String key, Integer value) {
        SharedPreferences preferences = context.getSharedPreferences("MTSBILDI", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public void setString(Context context, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences("MTSBILDI", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Returns -1 for an absent key, so a stored -1 cannot be told apart from no value.
     */
    public Integer getInt(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("MTSBILDI", Context.MODE_PRIVATE);
        return preferences.getInt(key, -1);
    }

    /**
     * Returns false when the key is absent.
     */
    public Boolean getBoolean(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("MTSBILDI", Context.MODE_PRIVATE);
        return preferences.getBoolean(key, false);
    }

    public void remove(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("MTSBILDI", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.apply();
    }

}
