/*
 * Holds one resource replacement rule as three plain strings: the substring matched against
 * request URLs, the resource to serve, and the mode that decides where that resource is read from.
 */
package com.valrovan.h5frame.model;

/**
 * 资源替换规则：请求url包含key时，用mode(assets/remote)指定的value替换
 */
public class ResourcesConfig {

    private String key;

    private String value;

    private String mode;

    public String getKey() {
        return key;
    }

    public String getMode() {
        return mode;
    }

    public String getValue() {
        return value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
