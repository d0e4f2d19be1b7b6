/*
 * Lazily created singleton holding the channel properties loaded from assets; getProperty returns
 * real values only after init, and before that every key reads as an empty string.
 */
package com.valrovan.sdk.common.core.base.config;

import android.content.Context;

import com.valrovan.sdk.util.LogUtil;

import java.io.InputStream;
import java.util.Properties;

/**
 * 渠道配置：channel.properties与ln_version.properties读入同一个Properties，后者覆盖前者
 */
public class ConfigWrapper {

    private static final String TAG = "ConfigWrapper";
    private static final String[] CONFIG_FILES = {"channel.properties", "ln_version.properties"};

    private static ConfigWrapper INSTANCE;
    private Properties mProperties = new Properties();

    private ConfigWrapper() {
    }

    public static synchronized ConfigWrapper getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ConfigWrapper();
        }
        return INSTANCE;
    }

    public void init(Context context) {
        // Loaded into a fresh Properties that replaces the field at the end, so a repeated init
        // reloads from scratch instead of merging with the old values.
        Properties properties = new Properties();
        for (String file : CONFIG_FILES) {
            try {
                InputStream inputStream = context.getAssets().open(file);
                properties.load(inputStream);
                inputStream.close();
            } catch (Exception e) {
                LogUtil.e(TAG, "load " + file + " failed: " + e.getMessage());
            }
        }
        mProperties = properties;
    }

    public Properties getProperties() {
        return mProperties;
    }

    public String getProperty(String key) {
        // Missing keys give "" rather than null.
        return mProperties.getProperty(key, "");
    }
}
