/*
 * Looks up a resource ID by name and type in this app's own package through
 * Resources.getIdentifier.
 */
package com.valrovan.h5frame.util;

import android.content.Context;

public class ResourcesUtils {

    /**
     * 按名称和类型(layout、id、string...)查找本应用的资源id，找不到时为0
     */
    public static int id(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
