// Stand-in for the X5 web engine (a renderer): a plain holder of the settings it is given; renders nothing.
package com.tencent.smtt.sdk;

/**
 * Each setter here only stores its value in a private field that nothing reads back, so no setting
 * changes how a page loads or runs; the engine's own settings object acts on the web view, where
 * for example setJavaScriptEnabled(false) stops page scripts from running.
 */
public class WebSettings {

    public static final int LOAD_DEFAULT = -1;

    public enum LayoutAlgorithm {
        NORMAL, SINGLE_COLUMN, NARROW_COLUMNS
    }

    public enum PluginState {
        ON, ON_DEMAND, OFF
    }

    private boolean mUseWideViewPort;
    private boolean mLoadWithOverviewMode;
    private boolean mAllowFileAccess;
    private boolean mJavaScriptCanOpenWindowsAutomatically;
    private boolean mLoadsImagesAutomatically;
    private String mDefaultTextEncodingName;
    private boolean mJavaScriptEnabled;
    private LayoutAlgorithm mLayoutAlgorithm;
    private boolean mSupportZoom;
    private boolean mBuiltInZoomControls;
    private boolean mSupportMultipleWindows;
    private boolean mDomStorageEnabled;
    private boolean mGeolocationEnabled;
    private PluginState mPluginState;
    private int mCacheMode = LOAD_DEFAULT;
    private boolean mMediaPlaybackRequiresUserGesture;
    private boolean mAppCacheEnabled;
    private String mAppCachePath;
    private long mAppCacheMaxSize;

    public void setUseWideViewPort(boolean use) {
        mUseWideViewPort = use;
    }

    public void setLoadWithOverviewMode(boolean overview) {
        mLoadWithOverviewMode = overview;
    }

    public void setAllowFileAccess(boolean allow) {
        mAllowFileAccess = allow;
    }

    public void setJavaScriptCanOpenWindowsAutomatically(boolean flag) {
        mJavaScriptCanOpenWindowsAutomatically = flag;
    }

    public void setLoadsImagesAutomatically(boolean flag) {
        mLoadsImagesAutomatically = flag;
    }

    public void setDefaultTextEncodingName(String encoding) {
        mDefaultTextEncodingName = encoding;
    }

    public void setJavaScriptEnabled(boolean flag) {
        mJavaScriptEnabled = flag;
    }

    public void setLayoutAlgorithm(LayoutAlgorithm l) {
        mLayoutAlgorithm = l;
    }

    public void setSupportZoom(boolean support) {
        mSupportZoom = support;
    }

    public void setBuiltInZoomControls(boolean enabled) {
        mBuiltInZoomControls = enabled;
    }

    public void setSupportMultipleWindows(boolean support) {
        mSupportMultipleWindows = support;
    }

    public void setDomStorageEnabled(boolean flag) {
        mDomStorageEnabled = flag;
    }

    public void setGeolocationEnabled(boolean flag) {
        mGeolocationEnabled = flag;
    }

    public void setPluginState(PluginState state) {
        mPluginState = state;
    }

    public void setCacheMode(int mode) {
        mCacheMode = mode;
    }

    public void setMediaPlaybackRequiresUserGesture(boolean require) {
        mMediaPlaybackRequiresUserGesture = require;
    }

    public void setAppCacheEnabled(boolean flag) {
        mAppCacheEnabled = flag;
    }

    public void setAppCachePath(String appCachePath) {
        mAppCachePath = appCachePath;
    }

    public void setAppCacheMaxSize(long appCacheMaxSize) {
        mAppCacheMaxSize = appCacheMaxSize;
    }
}
