/*
 * Reads and writes string values in the app's default SharedPreferences through one lazily created
 * shared instance.
 */
package com.valrovan.h5frame.filechoose;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

@Deprecated
public class ConfigManager {

	private static ConfigManager configManger = null;
	private static Context mContext;

	private  ConfigManager(Context context) {
		// The application context is kept, so the static field does not hold on to an Activity.
		mContext = context.getApplicationContext();
	}

	/**
	 * Only the first call's context is used, and contexts passed in later calls are ignored.
	 */
	public static ConfigManager getInstance(Context context) {
		if (configManger == null) {
			configManger = new ConfigManager(context);
		}
		return configManger;
	}

	private SharedPreferences getMySharedPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	public String getData(String key) {
		return getMySharedPreferences().getString(key, "");
	}

	public boolean saveData(String key,String value) {
		SharedPreferences.Editor editor = getMySharedPreferences().edit();
		editor.putString(key, value);
        return editor.commit();
	}
}
