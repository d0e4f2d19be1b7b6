/*
 * Turns the entries of the bundled resources_config.json into ResourcesConfig objects, and opens a
 * stream for one entry, over the network for mode "remote" or from the app assets for mode
 * "assets".
 */
package com.valrovan.h5frame.model;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.valrovan.h5frame.util.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResourcesConfigModel {

    private static final String DEFAULT_FILE_NAME = "resources_config.json";

    private static final String CONFIG_RESOURCES_CONFIG_KEY = "key";

    private static final String CONFIG_RESOURCES_CONFIG_VALUE = "value";
    private static final String CONFIG_RESOURCES_CONFIG_MODE = "mode";
    public static final String MODE_REMOTE = "remote";
    public static final String MODE_ASSETS = "assets";

    /**
     * 通过ResourcesConfig获取InputStream
     *
     * @param config
     * @return
     */
    public InputStream getInputStreamByMode(Context context, ResourcesConfig config) {
        String value = config.getValue();
        // The mode must be non-null, or this throws instead of returning null; any other mode, or
        // an I/O failure including a malformed URL, yields null. The caller owns the returned
        // stream and must close it.
        if (config.getMode().equals(MODE_REMOTE)) {
            try {
                URL url = new URL(value);
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inSampleSize = 1;
                opts.inPreferredConfig = Bitmap.Config.RGB_565;
                opts.inPurgeable = true;
                opts.inInputShareable = true;
                // Opens a network connection, so this must not run on the main thread.
                return url.openStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (config.getMode().equals(MODE_ASSETS)) {
            try {
                AssetManager assets = context.getAssets();
                return assets.open(config.getValue());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    public List<ResourcesConfig> getResourcesConfig(Context context) {
        List<ResourcesConfig> configList = new ArrayList<>();
        JSONArray resourcesArray = new JSONArray();
        InputStream is = null;
        try {
            AssetManager assets = context.getAssets();
            is = assets.open(DEFAULT_FILE_NAME);
            String jsontext = FileUtils.readFile2String(is, "UTF-8");
            is.close();

            // Expects a JSON array of objects, each with string fields key, value and mode.
            resourcesArray = new JSONArray(jsontext);

            for (int i = 0; i < resourcesArray.length(); i++) {
                JSONObject object = resourcesArray.getJSONObject(i);
                ResourcesConfig resourcesConfig = new ResourcesConfig();
                // getString throws on a missing field, which ends the loop but keeps entries
                // parsed before it, so a bad third entry leaves a two-item list.
                resourcesConfig.setKey(object.getString(CONFIG_RESOURCES_CONFIG_KEY));
                resourcesConfig.setValue(object.getString(CONFIG_RESOURCES_CONFIG_VALUE));
                resourcesConfig.setMode(object.getString(CONFIG_RESOURCES_CONFIG_MODE));
                configList.add(resourcesConfig);
            }
        } catch (Exception e) {
            // A missing or unreadable file yields an empty list rather than an exception.
            e.printStackTrace();
        }
        return configList;
    }
}
