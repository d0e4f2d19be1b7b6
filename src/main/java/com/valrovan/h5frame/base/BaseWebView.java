/*
 * Engine-neutral contract for the app's web views. Callers use it to push results into page
 * JavaScript, load and reload pages, pass lifecycle events, open and close popup views, and route
 * Activity results, back presses and permission results.
 */
package com.valrovan.h5frame.base;

import android.content.Intent;
import android.os.Message;

import com.valrovan.h5frame.dto.CallJsRequest;

/**
 * 限制对WebView的访问
 */
@Deprecated
public interface BaseWebView {
    void post(String funcName, int status, String... params);

    void post(CallJsRequest request);

    void loadUrl(String path);

    void reLoad();

    void iPause();

    void iResume();

    void iDestroy();

    BaseWebView createWebView(String id, Message url);

    void closeWebView(String id);

    void closeAllWebViews();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    boolean onBackPressed();

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

}
