/*
 * Implements the same game container on the com.tencent.smtt.sdk WebView, with the same
 * construction order and settings as the platform version. Progress, file-chooser requests and
 * resource interception go through the base class and GameViewListener as in SysGameView. Link
 * handling differs: http and https links are left to the SDK's default handling, not loaded by
 * hand. Page completion also differs: the listener key is the URL the web view reports once the
 * page has finished.
 */
package com.valrovan.h5frame.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.valrovan.h5frame.filechoose.ChooseFileManager;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * x5inner内核开发H5工具
 */
public class X5GameView extends BaseGameView {
    /**
     * wevView布局
     */
    private WebView mWebView;

    public X5GameView(Context context) {
        super(context);
    }

    public X5GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public X5GameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public X5GameView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected View initWebView(Context context) {
        // Runs during the superclass constructor, so mWebView exists before initWebSettings and
        // the client setters use it.
        mWebView = new WebView(context);
        return mWebView;
    }

    @Override
    protected void initWebSettings(){
        // Same settings as the platform view, applied through the SDK's own WebSettings class.
        // JavaScript and DOM storage are on, while file access and zoom are off.
        WebSettings ws = mWebView.getSettings();
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        ws.setAllowFileAccess(false);
        ws.setJavaScriptCanOpenWindowsAutomatically(false);
        ws.setLoadsImagesAutomatically(true);
        ws.setDefaultTextEncodingName("utf-8");
        ws.setJavaScriptEnabled(true);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        ws.setSupportZoom(false);
        ws.setBuiltInZoomControls(false);
        ws.setSupportMultipleWindows(true);
        ws.setDomStorageEnabled(true);
        ws.setGeolocationEnabled(false);

        ws.setPluginState(WebSettings.PluginState.ON_DEMAND);
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 视频播放
        ws.setMediaPlaybackRequiresUserGesture(false);
    }

    @Override
    protected void setWebChromeClient(){
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress reaches a listener only when view.getUrl() equals the string that was
                // registered through loadUrl.
                X5GameView.this.onProgress(view.getUrl(),newProgress);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // The handled flag comes from ChooseFileManager, and the selected Uri array is
                // handed to the SDK callback unchanged.
                return X5GameView.this.onFileChooser(new ChooseFileManager.ChooseFileListener() {
                    @Override
                    public void onReceiveValue(Uri[] uris) {
                        filePathCallback.onReceiveValue(uris);
                    }
                },fileChooserParams.getMode());
            }

        });
    }

    @Override
    protected void setWebClient(){
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // Uses webView.getUrl() instead of the url argument, so the key is whatever URL
                // the view currently reports.
                X5GameView.this.onLoadUrlFinished(webView.getUrl());
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {

                // Called for every resource request. Null means no local replacement and falls
                // through to the SDK's default load; otherwise the listener's stream is served
                // with reason phrase "ok".
                WebResourceResponseData webResourceResponseData = X5GameView.this.mGameViewListener.onBackWebResourcesData(webResourceRequest.getUrl().toString());
                if(webResourceResponseData!=null){
                    return new WebResourceResponse(webResourceResponseData.mimeType,webResourceResponseData.encoding,
                            webResourceResponseData.code,"ok",webResourceResponseData.header,webResourceResponseData.inputStream);
                }
                return super.shouldInterceptRequest(webView, webResourceRequest);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
                String url = webResourceRequest.getUrl().toString();
                // URLs starting with "http" (so also "https") get the SDK's default decision,
                // which is returned as is. Any other scheme returns false and is left to the web
                // view.
                if(url.startsWith("https")||url.startsWith("http")) {
                    return super.shouldOverrideUrlLoading(webView, webResourceRequest);
                }
                return false;
            }
        });
    }







    @Override
    void pause() {
        // Pauses the SDK view's timers; resume restarts them.
        mWebView.pauseTimers();
    }

    @Override
    void resume() {
        mWebView.resumeTimers();
    }

    @Override
    void destroy() {
        // Releases the SDK web view; call it only when this container is no longer used.
        mWebView.destroy();
    }

    @Override
    public void refresh() {
        // Loads the main page saved by loadMainUrl, whereas reLoad below reloads whatever page is
        // current. mGameUrl is null before loadMainUrl.
        mWebView.loadUrl(mGameUrl);
    }

    @Override
    void reLoad() {
        mWebView.reload();
    }

    @Override
    public void loadUrl(String loadUrl) {
        // Only starts the load; the base loadUrl(String, LoadUrlListener) registers the listener
        // first.
        mWebView.loadUrl(loadUrl);
    }


    @Override
    public void setIsDebug(boolean isDebug) {
        if (isDebug) {
            showDebugTv(mContext);
        }
        // Static SDK call that toggles content debugging. The DEBUG label is added only when
        // enabling and is not removed by passing false.
        WebView.setWebContentsDebuggingEnabled(isDebug);
    }

    @Override
    public void addJavascriptInterface(Object object, String name) {
        // Exposes the object to page scripts under the given name through the SDK web view.
        mWebView.addJavascriptInterface(object,name);
    }

    @Override
    void closeWebView(String url) {

    }

    @Override
    void closeAllWebViews() {

    }

    @Override
    public boolean onBackPressed() {
        // Returns false, so the back key is left to the caller.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards to the base, which passes the result on only if the file chooser was set up.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


}
