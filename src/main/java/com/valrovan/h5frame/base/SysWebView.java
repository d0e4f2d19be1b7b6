/*
 * Android WebView that hosts game pages: it sets JavaScript, storage and multi-window options,
 * registers the valrovanJS bridge, and turns each page-opened window into a child view stacked
 * over the Activity content and tracked in mNewWebViews. Native code calls the page through post,
 * which wraps a CallJsRequest in a javascript: URL. A back press, or a popup closing itself, goes
 * through closeAllWebViews on the opener. File choosing goes to the ChooseFileManager singleton,
 * which the host feeds through onActivityResult and onRequestPermissionsResult.
 */
package com.valrovan.h5frame.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.ln.Gson;
import com.valrovan.h5frame.dto.CallJsRequest;
import com.valrovan.h5frame.filechoose.ChooseFileManager;
import com.valrovan.h5frame.jsbridge.reactive.WebViewJavaScriptFunctionImpl;
import com.valrovan.official.common.ValroVanContext;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * webview
 */
@Deprecated
public class SysWebView extends WebView implements BaseWebView {

    private static final String TAG = SysWebView.class.getSimpleName();

    /**
     * mActivity is set first because createWebView and closeAllWebViews find the content root
     * through it; each construction, popups included, re-inits the shared ChooseFileManager with
     * this Activity.
     */
    public SysWebView(Activity activity, AttributeSet attrs) {
        super(activity, attrs);
        mActivity = activity;
        ChooseFileManager.getInstance().init(activity);
        setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                Log.d(TAG, "shouldInterceptRequest.url:" + request.getUrl());
                try {
                    // Only requests whose URL holds this fixed marker and ends in .png are
                    // replaced; any other request, and any replacement that throws, falls through
                    // to the default load at the end.
                    if (request.getUrl().toString().contains("image_denglu_txtshenpi") && request.getUrl().toString().endsWith(".png")) {
                        Log.d("pipa", "replace");
                        Map<String, String> header = new HashMap<>();
                        header.put("Access-Control-Allow-Origin", "*");
                        header.put("Access-Control-Allow-Headers", "Content-Type");

                        // Opening this asset throws when it is absent, which lands in the outer
                        // catch and skips the replacement.
                        ValroVanContext.context.getAssets().open("test.png").close();

                        try {
                            URL url = new URL("https://apisdk2.sdkhost.example/cp/cert/gameVerImg/tjqtlyjcod");
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inSampleSize = 1;
                            options.inPreferredConfig = Bitmap.Config.RGB_565;
                            options.inPurgeable = true;
                            options.inInputShareable = true;
                            // The body streams from the remote image with status 200 and headers
                            // letting any origin read it; this callback runs off the UI thread, so
                            // the blocking openStream is allowed here.
                            return new WebResourceResponse("image/png", "utf-8", 200, "ok", header, url.openStream());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                Log.d(TAG, "shouldOverrideUrlLoading.url:" + url);
                // Any URL starting with http, https included, is reloaded in this view and
                // reported handled; other schemes return false so the WebView treats them itself.
                if (url.startsWith("https") || url.startsWith("http")) {
                    webView.loadUrl(url);
                    return true;
                }
                return false;
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
                Log.i(TAG, "onCloseWindow");
                // A popup that closes itself is closed by the view that opened it.
                (mParentWebView != null ? mParentWebView : SysWebView.this).closeAllWebViews();
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                Log.i(TAG, "onCreateWindow");
                // Every new window becomes a child of this view; returning true tells the WebView
                // the window is supplied through resultMsg.
                createWebView("newWindow", resultMsg);
                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Log.i(TAG, "onJsAlert");
                // Confirming at once lets the script continue with no dialog shown.
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                Log.i(TAG, "onJsConfirm");
                return super.onJsConfirm(view, url, message, result);
            }

            // For Android >= 5.0
            @Override
            public boolean onShowFileChooser(WebView webView,
                                             final ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                Log.i(TAG, "onShowFileChooser");
                // Accept types are only logged; the chooser gets just the mode, and the listener
                // passes picked URIs straight to the WebView's callback.
                String[] acceptTypes = fileChooserParams.getAcceptTypes();
                Log.i(TAG, "size: " + acceptTypes.length);
                for (String type : acceptTypes) {
                    Log.i(TAG, "type: " + type);
                }
                return ChooseFileManager.getInstance().openFileChooserCallBackAndroid5(new ChooseFileManager.ChooseFileListener() {

                    @Override
                    public void onReceiveValue(Uri[] results) {
                        filePathCallback.onReceiveValue(results);
                    }

                }, fileChooserParams.getMode());
            }

        });
        initWebViewSettings();

        addJavascriptInterface(new WebViewJavaScriptFunctionImpl(), "valrovanJS");
        // Returning true consumes every long press, so the WebView's own long-press handling never
        // runs.
        setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    /**
     * Popups opened from this view; null until the first createWebView and null again after
     * closeAllWebViews, which onBackPressed reads as no popups open.
     */
    public List<SysWebView> mNewWebViews;
    /**
     * Set only on popups, to their opener, so a popup closing itself hands the close to the
     * opener's list.
     */
    private SysWebView mParentWebView;
    private Activity mActivity;

    private void initWebViewSettings() {
        WebSettings webSettings = getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptEnabled(true);
        // Some options are set twice and the later call wins, so scripts may open windows
        // automatically and the layout ends as SINGLE_COLUMN.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        // Without multi-window support onCreateWindow is never called and popups never reach
        // createWebView.
        webSettings.setSupportMultipleWindows(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(false);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
    }

    @Override
    public void reLoad() {
        super.reload();
    }

    @Override
    public void iPause() {
        super.onPause();
        // pauseTimers acts on every WebView in the process, not just this one.
        pauseTimers();
    }

    @Override
    public void iResume() {
        super.onResume();
        resumeTimers();
    }

    @Override
    public void iDestroy() {
        super.destroy();
    }

    @Override
    public BaseWebView createWebView(String id, Message resultMsg) {
        if (mNewWebViews == null) {
            mNewWebViews = new ArrayList<>();
        }
        // The popup has no attributes and, added last to the content root, draws above the views
        // already there.
        SysWebView webView = new SysWebView(mActivity, null);
        webView.mParentWebView = this;
        ((ViewGroup) mActivity.findViewById(android.R.id.content)).addView(webView);
        // 将newWebView添加到传递过来的resultMsg中.
        if (resultMsg != null) {
            // The new view must go back through the WebViewTransport in msg.obj and the message
            // must be sent; with a null resultMsg the view is only created and tracked.
            WebViewTransport transport = (WebViewTransport) resultMsg.obj;
            transport.setWebView(webView);
            resultMsg.sendToTarget();
        }
        mNewWebViews.add(webView);
        return webView;
    }

    @Override
    public void post(CallJsRequest request) {
        // The Gson-serialized request is the one argument to the page function named by
        // CALLBACK_NAME, run by loading it as a javascript: URL.
        loadUrl(String.format("javascript:%s(%s);", CallJsRequest.CALLBACK_NAME, new Gson().toJson(request)));
    }

    @Override
    public void post(String funcName, int status, String... params) {
        CallJsRequest callJsRequest = new CallJsRequest();
        callJsRequest.setStatus(status);
        callJsRequest.setFuncName(funcName);
        callJsRequest.setParams(params);
        post(callJsRequest);
    }

    @Override
    public void closeWebView(String id) {
    }

    @Override
    public void closeAllWebViews() {
        if (mNewWebViews != null) {
            // The loop walks the list it started with, so nulling the field inside does not cut it
            // short; each popup is removed from the content root and destroyed.
            for (SysWebView tmpWebView : mNewWebViews) {
                ViewGroup content = mActivity.findViewById(android.R.id.content);
                content.removeView(tmpWebView);
                tmpWebView.destroy();
                mNewWebViews = null;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the same singleton that opened the chooser.
        ChooseFileManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onBackPressed() {
        boolean doClose = false;
        // True means popups were open and are now closed; false leaves the back press to the
        // caller.
        if (mNewWebViews != null) {
            closeAllWebViews();
            doClose = true;
        }
        return doClose;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ChooseFileManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
