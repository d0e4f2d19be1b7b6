package com.valrovan.h5frame.util;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

public class UrlParser {

    /**
     * 读取assets中channel.properties和ln_version.properties(后者覆盖前者)的base_url，缺失时为""
     */
    public static String parse(Context context) {
        Properties conf = new Properties();
        try {
            InputStream is = context.getAssets().open("channel.properties");
            conf.load(is);
            is.close();
            is = context.getAssets().open("ln_version.properties");
            conf.load(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return conf.getProperty("base_url", "");
    }
}
