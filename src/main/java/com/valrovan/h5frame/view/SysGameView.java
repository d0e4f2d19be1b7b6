/*
 * Implements the game container on the platform android.webkit.WebView. The base constructor calls
 * initWebView, which stores the new view in mWebView, and then the settings and client setup
 * methods, which all work on that field. The chrome client reports progress and file-chooser
 * requests back to the base class. The view client reports page completion and asks the
 * GameViewListener for a local replacement of each resource request. Lifecycle, reload, debug and
 * script-interface calls go straight to the web view.
 */
package com.valrovan.h5frame.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valrovan.h5frame.filechoose.ChooseFileManager;

/**
 * 系统H5工具
 */
public class SysGameView extends BaseGameView {
    /**
     * wevView布局
     */
    private WebView mWebView;

    public SysGameView(Context context) {
        super(context);
    }

    public SysGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SysGameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SysGameView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Adds nothing; the base init already creates and configures the web view.
     */
    @Override
    protected void init(Context context) {
        super.init(context);
    }

    @Override
    protected View initWebView(Context context) {
        // Runs during the superclass constructor, so mWebView is set before initWebSettings and
        // the client setters read it.
        mWebView = new WebView(context);
        return mWebView;
    }

    @Override
    protected void initWebSettings(){
        // File access is off, while JavaScript and DOM storage (localStorage) are on. Zoom is
        // disabled so the game page keeps its layout.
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
                // view.getUrl() is the key, so progress reaches a listener only when the reported
                // URL equals the string given to loadUrl.
                SysGameView.this.onProgress(view.getUrl(),newProgress);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returns the manager's answer as the handled flag. The Uri array the manager
                // later delivers is passed to the WebView callback unchanged.
                return SysGameView.this.onFileChooser(new ChooseFileManager.ChooseFileListener() {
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
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any URL starting with "http" (which also covers "https") is loaded in this same
                // web view and reported as handled. Other schemes, such as "tel:123", return false
                // so the web view deals with them itself.
                if(url.startsWith("https")||url.startsWith("http")) {
                    view.loadUrl(url);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The key here is the url argument of onPageFinished, unlike the X5 view, which
                // uses webView.getUrl().
                SysGameView.this.onLoadUrlFinished(url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Runs for every resource request. A null result falls through to the normal load,
                // while returned data, such as code 200 with mimeType "text/html", serves its
                // stream in place of the network response.
                WebResourceResponseData webResourceResponseData = SysGameView.this.mGameViewListener.onBackWebResourcesData(request.getUrl().toString());
                if(webResourceResponseData!=null){
                    return new WebResourceResponse(webResourceResponseData.mimeType,webResourceResponseData.encoding,
                            webResourceResponseData.code,"ok",webResourceResponseData.header,webResourceResponseData.inputStream);
                }
                return super.shouldInterceptRequest(view, request);

            }
        });
    }


    @Override
    void pause() {
        // pauseTimers acts process-wide, so it also stops timers in any other WebView in the app.
        mWebView.pauseTimers();
    }

    @Override
    void resume() {
        mWebView.resumeTimers();
    }

    @Override
    void destroy() {
        mWebView.destroy();
    }

    @Override
    void reLoad() {
        mWebView.reload();
    }

    @Override
    public void setIsDebug(boolean isDebug) {
        if (isDebug) {
            showDebugTv(mContext);
        }
        // This call is static, so it switches remote debugging for every WebView in the process.
        // The DEBUG label is added only when turning debugging on; passing false does not remove
        // it.
        WebView.setWebContentsDebuggingEnabled(isDebug);
    }

    @Override
    public void refresh() {
        // Loads the saved main URL rather than the current page. mGameUrl stays null until
        // loadMainUrl has run.
        mWebView.loadUrl(mGameUrl);
    }

    @Override
    public void loadUrl(String loadUrl) {

        // Only starts the load; listener registration happens in the base loadUrl(String,
        // LoadUrlListener).
        mWebView.loadUrl(loadUrl);
    }



    @Override
    public void addJavascriptInterface(Object object, String name) {
        // The object appears to JavaScript under this name in pages loaded after the call.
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
        // Returns false, so the view never consumes the back key and the caller handles it.
        return false;
    }

    /**
     * Only forwards to the base, which first checks whether the file chooser was set up.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


}
