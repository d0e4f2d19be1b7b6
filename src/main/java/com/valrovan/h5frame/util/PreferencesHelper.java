/*
 * Wraps one private SharedPreferences file, opened by name in the constructor, with typed boolean
 * and string getters and setters.
 */
package com.valrovan.h5frame.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesHelper {

    private final SharedPreferences mPreferences;

    public PreferencesHelper(Context context, String name) {
        mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        // apply writes to disk in the background, but later getters see the new value immediately.
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public void setString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }
}
