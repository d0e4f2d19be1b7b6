/*
 * Exposes file delete, read, list and write operations to page JavaScript, plus an onNativeMethods
 * entry that forwards parsed requests to RxUtil. Each file method moves to the main looper and
 * calls the matching GameResourceUtils operation with the stored context cast to Activity. It then
 * reports the result by loading a javascript: URL that calls a global page function named after
 * the operation, passing the caller's callFuncId, the result code and the data. The context and
 * WebView are fixed at construction and shared by every call.
 */
package com.valrovan.h5frame.jsbridge.reactive;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.google.gson.ln.Gson;
import com.valrovan.h5frame.base.BaseWebView;
import com.valrovan.h5frame.dto.CallNativeRequest;
import com.valrovan.h5frame.util.GameResourceUtils;

/**
 * webview与js交互功能实现类，提供文件读写功能，结果通过js回调函数返回
 * <p>
 * 提供反应式jssdk交互功能 {@link IWebViewJavaScriptFunction}
 */
@Deprecated
public class H5KPWebViewJavaScriptFunctionImpl implements IWebViewJavaScriptFunction {
    /**
     * Must be an Activity, because each file method casts it; any other Context type throws
     * ClassCastException on the main thread.
     */
    private Context mContext;
    private BaseWebView mWebView;

    public H5KPWebViewJavaScriptFunctionImpl(Context context, BaseWebView webView) {
        this.mContext = context;
        this.mWebView = webView;
    }

    /**
     * 将字符串转为js字符串字面量（含引号）
     */
    private static String toJsString(String value) {
        // String.valueOf turns null into the text "null", so a null argument reaches the page as
        // the string "null"; serialising as JSON gives a quoted, escaped literal, e.g. a"b becomes
        // "a\"b", that can be pasted into a script.
        return new Gson().toJson(String.valueOf(value));
    }

    /**
     * 删除文件
     *
     * @param file_name
     * @param callFuncId
     */
    @JavascriptInterface
    public void deleteFile(final String file_name, final String callFuncId) {
        // Bridge methods are invoked off the UI thread while WebView.loadUrl must run on it, so
        // both the file work and its callback are posted to the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GameResourceUtils.deleteFile((Activity) mContext, file_name, new GameResourceUtils.DeleteResourcesCallback() {
                    @Override
                    public void result(int code, String key) {
                        // Produces deleteFileCallback("<id>",<code>,"<key>"); the page must define
                        // that global function.
                        String url = "javascript:deleteFileCallback" + "(" + toJsString(callFuncId)
                                + "," + code
                                + "," + toJsString(key) + ");";
                        mWebView.loadUrl(url);
                    }
                });

            }
        });

    }

    /**
     * 读文件
     *
     * @param file_name
     * @param callFuncId
     */
    @JavascriptInterface
    public void readFile(final String file_name, final String callFuncId) {

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GameResourceUtils.readFile((Activity) mContext, file_name, true, false, new GameResourceUtils.ReadResourceFileCallback() {

                    @Override
                    public void result(int code, String data) {
                        String url = "javascript:readFileCallback" + "("
                                + toJsString(callFuncId) + "," + code + "," + toJsString(data) + ");";
                        mWebView.loadUrl(url);
                    }
                });

            }
        });

    }

    /**
     * 获取文件列表
     *
     * @param callFuncId
     */
    @JavascriptInterface
    public void readFileList(final String callFuncId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GameResourceUtils.readFileList((Activity) mContext, new GameResourceUtils.ReadFileListCallback() {

                    @Override
                    public void result(int code, String data) {
                        // data is spliced in without quoting, so it must already be a JavaScript
                        // expression such as a JSON array; the page receives the evaluated value
                        // rather than a string.
                        String url = "javascript:readFileListCallback" + "("
                                + toJsString(callFuncId) + "," + code + "," + data + ");";
                        mWebView.loadUrl(url);
                    }
                });
            }
        });

    }

    /**
     * 写文件
     *
     * @param file_name
     * @param bytes
     * @param callFuncId
     */
    @JavascriptInterface
    public void writeFile(final String file_name, final byte[] bytes, final String callFuncId) {

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GameResourceUtils.writeFile((Activity) mContext, file_name, bytes, false, new GameResourceUtils.WriteResourceFileCallback() {

                    @Override
                    public void result(int code, String data) {
                        String url = "javascript:writeFileCallback" + "("
                                + toJsString(callFuncId) + "," + code + "," + toJsString(data) + ");";
                        mWebView.loadUrl(url);
                    }
                });
            }
        });

    }

    @Override
    @JavascriptInterface
    public void onNativeMethods(String json) {
        // Unlike the file methods, this does not post to the main looper, so dispatched listener
        // methods run on the thread the bridge call arrives on.
        CallNativeRequest callNativeRequest = new Gson().fromJson(json, CallNativeRequest.class);
        RxUtil.get().post(callNativeRequest);
    }
}
