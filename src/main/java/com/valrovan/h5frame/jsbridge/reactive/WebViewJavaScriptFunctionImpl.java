/*
 * Bridge object whose only entry parses the page's JSON request and hands it to the RxUtil
 * singleton, which dispatches it to registered listeners on the thread the bridge call arrives on.
 */
package com.valrovan.h5frame.jsbridge.reactive;

import android.webkit.JavascriptInterface;

import com.google.gson.ln.Gson;
import com.valrovan.h5frame.dto.CallNativeRequest;

/**
 * 解析js传入的请求并交给RxUtil分发
 */
public class WebViewJavaScriptFunctionImpl implements IWebViewJavaScriptFunction {
    @Override
    @JavascriptInterface
    public void onNativeMethods(String json) {
        CallNativeRequest callNativeRequest = new Gson().fromJson(json, CallNativeRequest.class);
        RxUtil.get().post(callNativeRequest);
    }
}
