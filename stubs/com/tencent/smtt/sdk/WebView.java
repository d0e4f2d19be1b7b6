// Stand-in for the X5 web engine (a renderer): keeps what it is given (url, clients, settings, JS interfaces); renders nothing.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebView extends FrameLayout {

    private static boolean sWebContentsDebuggingEnabled;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final WebSettings mSettings = new WebSettings();
    private final Map<String, Object> mJavascriptInterfaces = new HashMap<>();
    private final List<String> mLoadedUrls = new ArrayList<>();
    private WebViewClient mWebViewClient;
    private WebChromeClient mWebChromeClient;
    private String mUrl;
    private boolean mDestroyed;

    public WebView(Context context) {
        super(context);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Carries a new window's WebView back to the engine through onCreateWindow's Message.
     */
    public class WebViewTransport {

        private WebView mWebview;

        public synchronized void setWebView(WebView webview) {
            mWebview = webview;
        }

        public synchronized WebView getWebView() {
            return mWebview;
        }
    }

    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        sWebContentsDebuggingEnabled = enabled;
    }

    public WebSettings getSettings() {
        return mSettings;
    }

    public void setWebViewClient(WebViewClient client) {
        mWebViewClient = client;
    }

    public WebViewClient getWebViewClient() {
        return mWebViewClient;
    }

    public void setWebChromeClient(WebChromeClient client) {
        mWebChromeClient = client;
    }

    public WebChromeClient getWebChromeClient() {
        return mWebChromeClient;
    }

    public void addJavascriptInterface(Object object, String name) {
        mJavascriptInterfaces.put(name, object);
    }

    /**
     * The object added under name, or null (for tests).
     */
    public Object getJavascriptInterface(String name) {
        return mJavascriptInterfaces.get(name);
    }

    /**
     * Every url given to loadUrl, in order; "javascript:" urls are only recorded here.
     * Any other url becomes the current url, is offered to the WebViewClient's
     * shouldInterceptRequest as the document request, and then onProgressChanged(100) and
     * onPageFinished are posted to the main looper.
     */
    public void loadUrl(final String url) {
        if (mDestroyed || url == null) {
            return;
        }
        mLoadedUrls.add(url);
        if (url.startsWith("javascript:")) {
            return;
        }
        mUrl = url;
        if (mWebViewClient != null) {
            final Uri uri = Uri.parse(url);
            WebResourceResponse response = mWebViewClient.shouldInterceptRequest(this, new WebResourceRequest() {
                @Override
                public Uri getUrl() {
                    return uri;
                }
            });
            // The engine would read the document from the stream; there is nothing to render.
            if (response != null && response.getData() != null) {
                closeQuietly(response.getData());
            }
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed) {
                    return;
                }
                if (mWebChromeClient != null) {
                    mWebChromeClient.onProgressChanged(WebView.this, 100);
                }
                if (mWebViewClient != null) {
                    mWebViewClient.onPageFinished(WebView.this, url);
                }
            }
        });
    }

    public String getUrl() {
        return mUrl;
    }

    public List<String> getLoadedUrls() {
        return new ArrayList<>(mLoadedUrls);
    }

    /**
     * Loads the current url again.
     */
    public void reload() {
        if (mUrl != null) {
            loadUrl(mUrl);
        }
    }

    public void pauseTimers() {
    }

    public void resumeTimers() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    /**
     * After destroy the view loads nothing and answers nothing.
     */
    public void destroy() {
        mDestroyed = true;
        removeAllViews();
    }

    private static void closeQuietly(InputStream in) {
        try {
            in.close();
        } catch (IOException ignored) {
        }
    }
}
