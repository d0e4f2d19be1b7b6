/*
 * Reads screen metrics and sets window flags for an Activity: screen height, the top display
 * cutout inset, the framework navigation bar height and full-screen mode.
 */
package com.valrovan.h5frame.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.WindowInsets;
import android.view.WindowManager;

public class ScreenUtils {

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 刘海高度；窗口尚未附着或没有刘海时为0
     */
    public static int getCutoutHeight(Activity activity) {
        // Display cutout insets exist only from API 28 (P); older versions report 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // getRootWindowInsets is null before the decor view is attached to a window.
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            if (insets != null && insets.getDisplayCutout() != null) {
                return insets.getDisplayCutout().getSafeInsetTop();
            }
        }
        return 0;
    }

    /**
     * 底部导航栏高度
     */
    public static int getBottomHeight(Activity activity) {
        Resources resources = activity.getResources();
        // Reads the framework's navigation_bar_height dimen, which is the resource size whether or
        // not a bar is currently shown.
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the name is not found, giving a height of 0.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static void setFullScreen(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
