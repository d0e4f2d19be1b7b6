// Stand-in for the X5 web engine (a renderer): the browser-chrome callbacks, all doing the default.
package com.tencent.smtt.sdk;

import android.net.Uri;
import android.os.Message;

import com.tencent.smtt.export.external.interfaces.JsResult;

public class WebChromeClient {

    public void onCloseWindow(WebView window) {
    }

    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        return false;
    }

    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return false;
    }

    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        return false;
    }

    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        return false;
    }

    public void onProgressChanged(WebView view, int newProgress) {
    }

    /**
     * What a page's file input asks for.
     */
    public static abstract class FileChooserParams {

        public static final int MODE_OPEN = 0;
        public static final int MODE_OPEN_MULTIPLE = 1;

        public abstract int getMode();

        public abstract String[] getAcceptTypes();
    }
}
