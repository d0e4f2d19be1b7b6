/*
 * Plain holder for the app's id and one more string, both filled through setters. ValroVanSdk
 * reads the id for its fusion requests.
 */
package com.valrovan.sdk.vo;

public class AppInfo {

    private String appId;
    private String appSeceret;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppSeceret(String appSeceret) {
        this.appSeceret = appSeceret;
    }
}
