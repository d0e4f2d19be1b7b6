/*
 * WebView built on the imported com.tencent.smtt classes that hosts game pages with JavaScript,
 * DOM storage, app cache, geolocation and multiple windows enabled, and the valrovanJS bridge
 * registered. Page-opened windows become child views over the Activity content, tracked in
 * mNewWebViews; mParentWebView links each popup to its opener so closing flows back there. post
 * sends a CallJsRequest to the page as a javascript: URL. File choosing, plus its Activity and
 * permission results, goes to the X5ChooseFileManager singleton.
 */
package com.valrovan.h5frame.base;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.ln.Gson;
import com.valrovan.h5frame.dto.CallJsRequest;
import com.valrovan.h5frame.filechoose.X5ChooseFileManager;
import com.valrovan.h5frame.jsbridge.reactive.WebViewJavaScriptFunctionImpl;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;
import java.util.List;

/**
 * webview
 */
@Deprecated
public class X5WebView extends WebView implements BaseWebView {

    private static final String TAG = X5WebView.class.getSimpleName();

    /**
     * Field initializers run before this body, so mClient and mChromeClient exist when installed;
     * mActivity must be set before initWebViewSettings, which builds the cache path from it.
     */
    public X5WebView(Activity activity, AttributeSet attrs) {
        super(activity, attrs);
        mActivity = activity;
        X5ChooseFileManager.getInstance().init(mActivity);
        setWebViewClient(mClient);
        setWebChromeClient(mChromeClient);
        initWebViewSettings();

        // Page scripts reach the bridge as the global valrovanJS.
        addJavascriptInterface(new WebViewJavaScriptFunctionImpl(), "valrovanJS");
        setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes each long press, so the view's own long-press handling
                // never runs.
                return true;
            }
        });

    }

    /**
     * Null until the first popup and null again after closeAllWebViews; onBackPressed treats null
     * as nothing to close.
     */
    public List<X5WebView> mNewWebViews;
    /**
     * Set only on popups, pointing at the view that created them.
     */
    private X5WebView mParentWebView;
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
        // This later call wins over the false set above, so script window.open calls are allowed.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        // The app cache lives in an appcache folder under the app's cache directory, with no size
        // cap short of Long.MAX_VALUE.
        webSettings.setAppCachePath(mActivity.getApplicationContext().getCacheDir().getPath() + "/appcache/");
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
    }

    @Override
    public void reLoad() {
        super.reload();
    }

    @Override
    public void iPause() {
        super.onPause();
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
        resumeTimers();
    }

    @Override
    public BaseWebView createWebView(String id, Message resultMsg) {
        if (mNewWebViews == null) {
            mNewWebViews = new ArrayList<>();
        }
        // Popups have no attributes and, added last to the content root, draw over what is already
        // there.
        X5WebView webView = new X5WebView(mActivity, null);
        webView.mParentWebView = this;
        ((ViewGroup) mActivity.findViewById(android.R.id.content)).addView(webView);
        // 将newWebView添加到传递过来的resultMsg中.
        if (resultMsg != null) {
            // The new view goes back through the WebViewTransport in msg.obj and the message is
            // sent; a null resultMsg only creates and tracks the view.
            WebViewTransport transport = (WebViewTransport) resultMsg.obj;
            transport.setWebView(webView);
            resultMsg.sendToTarget();
        }
        mNewWebViews.add(webView);
        return webView;
    }

    @Override
    public void post(CallJsRequest request) {
        // The Gson-serialized request becomes the one argument to the page function named by
        // CALLBACK_NAME; the script is logged before loading.
        String script = String.format("javascript:%s(%s);", CallJsRequest.CALLBACK_NAME, new Gson().toJson(request));
        Log.d(TAG, "post:" + script);
        loadUrl(script);

    }

    WebViewClient mClient = new WebViewClient() {


        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // URLs starting with http, https included, load in this view and count as handled;
            // other schemes return false to the WebView.
            if (url.startsWith("https") || url.startsWith("http")) {
                webView.loadUrl(url);
                return true;
            }
            return false;
        }
    };


    private WebChromeClient mChromeClient = new WebChromeClient() {
        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
            // A popup that closes itself is closed by the view that opened it.
            (mParentWebView != null ? mParentWebView : X5WebView.this).closeAllWebViews();
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // Returning true tells the WebView the window was supplied through resultMsg.
            createWebView("newWindow", resultMsg);
            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Alerts and confirms keep the library's default handling.
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        // For Android >= 5.0
        @Override
        public boolean onShowFileChooser(WebView webView,
                                         final ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            Log.i(TAG, "onShowFileChooser");
            String[] acceptTypes = fileChooserParams.getAcceptTypes();
            Log.i(TAG, "size: " + acceptTypes.length);
            for (String type : acceptTypes) {
                Log.i(TAG, "type: " + type);
            }
            // Unlike the system view, the whole callback and params go to the chooser manager
            // along with the view.
            return X5ChooseFileManager.getInstance().openFileChooserCallBackAndroid5(webView, filePathCallback,
                    fileChooserParams);
        }

    };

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
            // The loop walks the list it began with, so nulling the field inside does not end it;
            // each popup is removed and destroyed.
            for (X5WebView tmpWebView : mNewWebViews) {
                ViewGroup content = mActivity.findViewById(android.R.id.content);
                content.removeView(tmpWebView);
                tmpWebView.destroy();
                mNewWebViews = null;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results reach the singleton that opened the chooser.
        X5ChooseFileManager.getInstance().onActivityResult(requestCode, resultCode, data);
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
        X5ChooseFileManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private AudioManager mAudioManager;
    private AudioManager.OnAudioFocusChangeListener mListener;
}
