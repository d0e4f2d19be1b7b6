/*
 * Builds the game settings once at construction, keeps them in memory and mirrors them to a
 * SharedPreferences file. Normally the bundled game_config.json asset is laid over hard-coded
 * defaults, UrlParser fills an empty URL, and the result is written to preferences. If preferences
 * already hold debug mode and a non-empty URL, the stored values are used instead and the asset is
 * skipped. Later single-key updates change the in-memory object and rewrite every stored field.
 */
package com.valrovan.h5frame.model;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.valrovan.h5frame.util.FileUtils;
import com.valrovan.h5frame.util.PreferencesHelper;
import com.valrovan.h5frame.util.UrlParser;

import java.io.InputStream;

import org.json.JSONObject;

/**
 * DefaultConfig -> PreferencesConfig 数据的转移
 */
public class GameConfigModel {

    private static final String TAG = "GameConfigModel";

    private static final String DEFAULT_FILE_NAME = "game_config.json";

    private static final String PREFERENCE_NAME = "game_config";

    private static final String CONFIG_IS_USE_X5 = "is_use_x5";

    private static final String CONFIG_IS_FULL_SCREEN = "is_full_screen";

    private static final String CONFIG_IS_DEBUG = "is_debug";

    private static final String CONFIG_IS_ORIENTATION_PORTRAIT = "is_portrait";

    private static final String CONFIG_GAME_URL = "game_url";

    private static final String CONFIG_IS_ADD_PHONE_INFO = "is_add_phone_info";
    private static final String CONFIG_IS_KEEP_LIGHT = "is_keep_light";


    /**
     * Bound to the application context so the model does not hold on to an Activity.
     */
    private final PreferencesHelper mPHelper;

    /**
     * Stays null if the asset cannot be opened or parsed, which makes getGameConfig return null.
     */
    private GameConfig mConfig;

    public GameConfigModel(Context context) {
        mPHelper = new PreferencesHelper(context.getApplicationContext(), PREFERENCE_NAME);
        initGameConfig(context.getApplicationContext());
    }

    /**
     * 获取默认配置
     */
    private GameConfig getDefaultGameConfig() {
        // Every field gets a value here, so both loaders can fall back on these for missing keys.
        GameConfig defaultConfig = new GameConfig();
        /* 设置默认配置 */
        defaultConfig.setUseX5(false);
        defaultConfig.setFullScreen(true);
        defaultConfig.setDebug(false);
        defaultConfig.setPortrait(true);
        defaultConfig.setAddPhoneInfo(true);
        defaultConfig.setKeepLight(true);
        defaultConfig.setGameUrl("");
        return defaultConfig;
    }

    private void initGameConfig(Context context) {
        /* 调试模式且sharedPreferences中的url存在时，使用sharedPreferences中的配置 */
        if (mPHelper.getBoolean(CONFIG_IS_DEBUG, false)
                && !TextUtils.isEmpty(mPHelper.getString(CONFIG_GAME_URL, ""))) {
            mConfig = getGameConfigInFile();
            return;
        }

        /* 读取assets目录下的game_config.json文件，做默认配置 */
        InputStream is = null;
        try {
            AssetManager assets = context.getAssets();
            is = assets.open(DEFAULT_FILE_NAME);
            String jsontext = FileUtils.readFile2String(is, "UTF-8");

            try {
                JSONObject jsonObject = new JSONObject(jsontext);
                /* 文件中缺失的项使用默认配置 */
                GameConfig configModel = getDefaultGameConfig();
                // Each optBoolean falls back to the default passed in when the key is absent.
                configModel.setAddPhoneInfo(jsonObject.optBoolean(CONFIG_IS_ADD_PHONE_INFO, configModel.isAddPhoneInfo()));
                configModel.setUseX5(jsonObject.optBoolean(CONFIG_IS_USE_X5, configModel.isUseX5()));
                configModel.setDebug(jsonObject.optBoolean(CONFIG_IS_DEBUG, configModel.isDebug()));
                configModel.setPortrait(jsonObject.optBoolean(CONFIG_IS_ORIENTATION_PORTRAIT, configModel.isPortrait()));
                configModel.setFullScreen(jsonObject.optBoolean(CONFIG_IS_FULL_SCREEN, configModel.isFullScreen()));
                configModel.setKeepLight(jsonObject.optBoolean(CONFIG_IS_KEEP_LIGHT, configModel.isKeepLight()));
                String gameUrl = jsonObject.optString(CONFIG_GAME_URL, configModel.getGameUrl());
                // An empty or absent URL in the asset is replaced by the value UrlParser derives
                // from the context.
                if (TextUtils.isEmpty(gameUrl)) {
                    gameUrl = UrlParser.parse(context);
                }
                configModel.setGameUrl(gameUrl);

                mConfig = configModel;
                // save config to sharedPreferences
                saveGameConfigToFile(configModel);
            } catch (Exception e) {
                // A parse failure leaves mConfig unset and writes nothing to preferences.
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * 清除配置中的游戏url
     */
    public void clearConfig() {
        // Only the stored URL is cleared; the in-memory config keeps its URL until the model is
        // rebuilt.
        mPHelper.setString(CONFIG_GAME_URL, "");
    }

    public GameConfig getGameConfig() {
        return mConfig;
    }

    /**
     * 从SharedPreferences获取配置，缺失项使用默认配置
     */
    public GameConfig getGameConfigInFile() {
        // Returns a fresh object on each call and does not replace mConfig.
        GameConfig defaultConfig = getDefaultGameConfig();
        defaultConfig.setUseX5(mPHelper.getBoolean(CONFIG_IS_USE_X5, defaultConfig.isUseX5()));
        defaultConfig.setFullScreen(mPHelper.getBoolean(CONFIG_IS_FULL_SCREEN, defaultConfig.isFullScreen()));
        defaultConfig.setDebug(mPHelper.getBoolean(CONFIG_IS_DEBUG, defaultConfig.isDebug()));
        defaultConfig.setPortrait(mPHelper.getBoolean(CONFIG_IS_ORIENTATION_PORTRAIT, defaultConfig.isPortrait()));
        defaultConfig.setAddPhoneInfo(mPHelper.getBoolean(CONFIG_IS_ADD_PHONE_INFO, defaultConfig.isAddPhoneInfo()));
        defaultConfig.setKeepLight(mPHelper.getBoolean(CONFIG_IS_KEEP_LIGHT, defaultConfig.isKeepLight()));
        defaultConfig.setGameUrl(mPHelper.getString(CONFIG_GAME_URL, defaultConfig.getGameUrl()));
        return defaultConfig;
    }

    /**
     * 保存单项配置
     *
     * @param key
     * @param value
     * @return 是否保存成功
     */
    public boolean saveGameConfig(String key, String value) {
        Log.d(TAG, "save key：" + key + ",value:" + value);
        // Mutates the shared in-memory config, so anyone holding getGameConfig's result sees the
        // change at once.
        GameConfig config = getGameConfig();
        try {
            switch (key) {
                case CONFIG_IS_USE_X5:
                    // parseBoolean yields true only for "true" in any letter case; "1" or "yes"
                    // store false.
                    config.setUseX5(Boolean.parseBoolean(value));
                    break;
                case CONFIG_IS_FULL_SCREEN:
                    config.setFullScreen(Boolean.parseBoolean(value));
                    break;
                case CONFIG_IS_DEBUG:
                    config.setDebug(Boolean.parseBoolean(value));
                    break;
                case CONFIG_IS_ORIENTATION_PORTRAIT:
                    config.setPortrait(Boolean.parseBoolean(value));
                    break;
                case CONFIG_IS_ADD_PHONE_INFO:
                    config.setAddPhoneInfo(Boolean.parseBoolean(value));
                    break;
                case CONFIG_IS_KEEP_LIGHT:
                    config.setKeepLight(Boolean.parseBoolean(value));
                    break;
                case CONFIG_GAME_URL:
                    config.setGameUrl(value);
                    break;
                default:
                    // Unknown keys change nothing and report false.
                    return false;
            }
            saveGameConfigToFile(config);
        } catch (Exception e) {
            // A null key, or a null config after a failed load, throws inside the try and is
            // reported as false.
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 将配置保存到SharedPreferences
     */
    public void saveGameConfigToFile(GameConfig config) {
        // Every field except the resource list is written, so all stored values are overwritten
        // even when only one changed.
        mPHelper.setBoolean(CONFIG_IS_USE_X5, config.isUseX5());
        mPHelper.setBoolean(CONFIG_IS_FULL_SCREEN, config.isFullScreen());
        mPHelper.setBoolean(CONFIG_IS_DEBUG, config.isDebug());
        mPHelper.setBoolean(CONFIG_IS_ORIENTATION_PORTRAIT, config.isPortrait());
        mPHelper.setBoolean(CONFIG_IS_ADD_PHONE_INFO, config.isAddPhoneInfo());
        mPHelper.setBoolean(CONFIG_IS_KEEP_LIGHT, config.isKeepLight());
        mPHelper.setString(CONFIG_GAME_URL, config.getGameUrl());
    }

}
