/*
 * Static fields shared across the SDK, assigned elsewhere and null until then.
 */
package com.valrovan.sdk.common;

import android.app.Activity;

/**
 * 融合SDK的全局状态
 */
public class FusionSdkContext {
    /** 融合appid与版本，由SplashActivity从渠道配置读取 */
    public static String fusionAppId;
    public static String fusionVer;
    /** 初始化SDK的Activity，回调在其UI线程执行 */
    public static Activity initContext;
}
