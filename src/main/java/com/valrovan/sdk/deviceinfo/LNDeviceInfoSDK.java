/*
 * Creates and persists a random device ID: getUnionUid returns the stored value or, on the first
 * call, generates a UUID without dashes and saves it. onApplicationCreate fetches the ID early and
 * logs it only when logging is on.
 */
package com.valrovan.sdk.deviceinfo;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.valrovan.sdk.util.LogUtil;

import java.util.UUID;

/**
 * 设备唯一标识：首次创建后保存在SharedPreferences中，之后一直不变
 */
public class LNDeviceInfoSDK {

    private static final String TAG = "LNDeviceInfoSDK";
    private static final String PREFERENCE_NAME = "ln_device_info";
    private static final String KEY_UNION_UID = "ln_union_uid";
    private static boolean sLogOn;

    public static void setLogOn(boolean logOn) {
        sLogOn = logOn;
    }

    public static void onApplicationCreate(Application application) {
        String uid = getUnionUid(application);
        if (sLogOn) {
            LogUtil.i(TAG, "ln_union_uid=" + uid);
        }
    }

    /**
     * synchronized keeps two concurrent first calls from generating and saving different IDs.
     */
    public static synchronized String getUnionUid(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        String uid = preferences.getString(KEY_UNION_UID, null);
        if (uid == null) {
            uid = UUID.randomUUID().toString().replace("-", "");
            // commit writes synchronously, so the ID is on disk before it is returned.
            preferences.edit().putString(KEY_UNION_UID, uid).commit();
        }
        return uid;
    }
}
