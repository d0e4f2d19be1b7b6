/*
 * Looks up base_url in the ConfigWrapper singleton, so the value is only filled after
 * ConfigWrapper.init has loaded the asset files.
 */
package com.valrovan.h5frame.util;

import android.content.Context;

import com.valrovan.sdk.common.core.base.config.ConfigWrapper;

public class UrlParser {

    /**
     * channel.properties与ln_version.properties(后者覆盖前者)中的base_url，缺失时为""；
     * 两个文件已由CompatApplication启动时读入ConfigWrapper
     */
    public static String parse(Context context) {
        return ConfigWrapper.getInstance().getProperty("base_url");
    }
}
