/*
 * Holds one static Context shared across the SDK; it is null until assigned.
 */
package com.valrovan.official.common;

import android.content.Context;

/**
 * 官方SDK的全局上下文，由ValroVanSdk.valroVanInit设置
 */
public class ValroVanContext {
    public static Context context;
}
