/*
 * Single entry point through which page JavaScript passes a JSON-encoded native call request.
 */
package com.valrovan.h5frame.jsbridge.reactive;

/**
 * webview与js交互功能接口,方式为事件回调
 */
public interface IWebViewJavaScriptFunction {
    void onNativeMethods(String json);
}
