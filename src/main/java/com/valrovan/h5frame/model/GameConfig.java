/*
 * Plain holder for the game shell settings, filled by GameConfigModel from defaults, the bundled
 * JSON asset or SharedPreferences. Boolean fields start false and the URL and resource list start
 * null until set.
 */
package com.valrovan.h5frame.model;

import java.util.List;

public class GameConfig {

    /**
     * is_use_x5: 是否使用x5内核
     * is_full_screen: 是否全屏展示(除去状态栏)
     * is_debug: 是否使用WebView调试
     * is_portrait: 屏幕方向(竖屏或者横屏)
     * game_url: 默认的游戏url
     * is_add_phone_info： 是否添加手机信息
     */
    private boolean isUseX5;

    private boolean isFullScreen;

    private boolean isDebug;

    private boolean isPortrait;

    private boolean isAddPhoneInfo;
    private boolean isKeepLight;//保持屏幕常亮


    private String gameUrl;

    /**
     * GameConfigModel neither fills nor persists this list, so it stays null unless a caller sets
     * it.
     */
    private List<ResourcesConfig> resourcesConfigList = null;

    public GameConfig() {

    }

    public String getGameUrl() {
        return gameUrl;
    }

    public List<ResourcesConfig> getResourcesConfigList() {
        return resourcesConfigList;
    }

    public boolean isAddPhoneInfo() {
        return isAddPhoneInfo;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }

    public boolean isKeepLight() {
        return isKeepLight;
    }

    public boolean isPortrait() {
        return isPortrait;
    }

    public boolean isUseX5() {
        return isUseX5;
    }

    public void setAddPhoneInfo(boolean isAddPhoneInfo) {
        this.isAddPhoneInfo = isAddPhoneInfo;
    }

    public void setDebug(boolean isDebug) {
        this.isDebug = isDebug;
    }

    public void setFullScreen(boolean isFullScreen) {
        this.isFullScreen = isFullScreen;
    }

    public void setGameUrl(String gameUrl) {
        this.gameUrl = gameUrl;
    }

    /**
     * Written under the is_keep_light preference key by GameConfigModel.
     */
    public void setKeepLight(boolean keepLight) {
        isKeepLight = keepLight;
    }

    public void setPortrait(boolean isPortrait) {
        this.isPortrait = isPortrait;
    }

    public void setResourcesConfigList(List<ResourcesConfig> resourcesConfigList) {
        this.resourcesConfigList = resourcesConfigList;
    }

    public void setUseX5(boolean isUseX5) {
        this.isUseX5 = isUseX5;
    }
}
