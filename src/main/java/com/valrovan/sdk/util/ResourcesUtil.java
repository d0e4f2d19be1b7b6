/*
 * Looks up resource ids by name and type in the app's own package. get(Context) replaces the
 * static instance on every call, and get() returns the last one.
 */
package com.valrovan.sdk.util;

import android.content.Context;

/**
 * 按名称查找资源id，get(Context)注入上下文后可用get()获取
 */
public class ResourcesUtil {

    /**
     * get() returns null until get(Context) has run at least once.
     */
    private static ResourcesUtil INSTANCE;
    private final Context mContext;

    private ResourcesUtil(Context context) {
        // Keeps the application context, so the instance does not hold the activity it was given.
        mContext = context.getApplicationContext();
    }

    public static ResourcesUtil get(Context context) {
        INSTANCE = new ResourcesUtil(context);
        return INSTANCE;
    }

    public static ResourcesUtil get() {
        return INSTANCE;
    }

    public int getLayout(String name) {
        return getIdentifier(name, "layout");
    }

    public int getStyle(String name) {
        return getIdentifier(name, "style");
    }

    public int getId(String name) {
        return getIdentifier(name, "id");
    }

    private int getIdentifier(String name, String type) {
        // getIdentifier returns 0 when no resource of that name and type exists.
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }
}
