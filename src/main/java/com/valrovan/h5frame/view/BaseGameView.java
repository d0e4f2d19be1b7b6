/*
 * Defines an abstract full-screen game container that holds one web view and passes page events to
 * listeners stored per URL. Every constructor runs init, which records the context, sets up the
 * shared file chooser when the context is an Activity, adds the subclass's view and then has the
 * subclass apply settings and both clients, in that order. Loading goes through loadUrl(String,
 * LoadUrlListener), which stores the listener under the URL before the subclass starts the load.
 * onProgress and onLoadUrlFinished can then find it by the URL the web view reports. post turns a
 * request into a javascript: URL and sends it down the same path.
 */
package com.valrovan.h5frame.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.ln.Gson;
import com.valrovan.h5frame.dto.CallJsRequest;
import com.valrovan.h5frame.filechoose.ChooseFileManager;

import java.io.InputStream;
import java.util.HashMap;

public abstract class BaseGameView extends FrameLayout {
    private static final String TAG = "BaseWebViewLayout";
    //配置资源文件地址
    private static final String RESOURCES_CONFIG = "resource_config.json";
    /**
     * Kept for subclasses; setIsDebug passes it to showDebugTv to build the label.
     */
    protected Context mContext;

    /**
     * Last URL given to loadMainUrl; refresh in each subclass loads it again.
     */
    protected String mGameUrl;

    //加载监听列表
    protected HashMap<String, LoadUrlListener> mLoadUrlListenerMap;
    //加载URL完成后的监听
    public interface LoadUrlListener {
        /**
         * Receives the progress value from the web view's chrome client for the page whose URL
         * equals this listener's key.
         */
        void onLoadProgress(int progress);
        void onLoadUrlFinish();
    }

    //返回h5工具构造类
    public interface GameViewListener {
        //获取替换的本地文件和状态
        WebResourceResponseData onBackWebResourcesData(String url);
    }

    //h5工具回调监听
    protected GameViewListener mGameViewListener;

    /**
     * True only when init received an Activity. It gates forwarding of activity and permission
     * results to ChooseFileManager, so results are never handed to a manager this view did not set
     * up.
     */
    private boolean mIsInitChooseManager;

    public BaseGameView(Context context) {
        super(context);
        init(context);
    }

    public BaseGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseGameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public BaseGameView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Runs inside the superclass constructor, before any subclass field initialiser. A field
     * assigned by initWebView must therefore have no initialiser of its own, or that initialiser
     * would run afterwards and overwrite it.
     */
    protected void init(Context context) {
        mLoadUrlListenerMap = new HashMap<>();
        mContext = context;
        if(context instanceof Activity){
            mIsInitChooseManager = true;
            ChooseFileManager.getInstance().init((Activity)context);
        }
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // initWebView has to run first: the three setup calls that follow all act on the view it
        // creates.
        addView(initWebView(context));
        initWebSettings();
        setWebClient();
        setWebChromeClient();

    }

    /**
     * 展示debug标志
     *
     * @param context
     */
    public void showDebugTv(Context context) {
        // Overlays a DEBUG label in the top-start corner. It is added after the web view, so it
        // draws above it, and each call adds one more label.
        TextView textView = new TextView(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        textView.setLayoutParams(layoutParams);
        textView.setText("DEBUG");
        addView(textView);
    }

    /***
     * 初始化布局
     * @param context
     * @return
     */
    protected abstract View initWebView(Context context);

    /***
     * H5工具的webview设置
     */
    protected abstract void initWebSettings();

    /***
     * 设置webchromeclient
     */
    protected abstract void setWebChromeClient();

    /***
     * H5工具WebViewClient方法
     */
    protected abstract void setWebClient();

    /***
     * 暂停工具会调用该方法
     */
    abstract void pause();

    /***
     * 暂停后恢复工具会调用该方法
     */
    abstract void resume();

    /***
     * 销毁H5工具
     */
    abstract void destroy();

    /**
     * 重新加载有H5工具
     */
    abstract void reLoad();

    /**
     * 设置H5工具回调监听
     *
     * @param gameViewListener
     */
    public void setGameViewListener(GameViewListener gameViewListener) {
        // Both subclasses call onBackWebResourcesData from shouldInterceptRequest for every
        // request, so set this before the first load.
        this.mGameViewListener = gameViewListener;
    }


    /**
     * 设置游戏是否开启debug模式
     *
     * @param isDebug
     */
    public abstract void setIsDebug(boolean isDebug);

    /**
     * 刷新webview
     */
    public abstract void refresh();

    /**
     * 加载URL
     *
     * @param loadUrl
     */
    protected abstract void loadUrl(String loadUrl);

    /**
     * 加载主URL
     *
     * @param loadUrl
     */
    public void loadMainUrl(String loadUrl,LoadUrlListener listener) {
        // Remembered so refresh can reload the main page later.
        this.mGameUrl = loadUrl;
        loadUrl(loadUrl,listener);
    }

    /**
     * 加载URL
     *
     * @param loadUrl
     */
    public void loadUrl(String loadUrl,LoadUrlListener listener) {
        //设置完成监听
        mLoadUrlListenerMap.put(loadUrl, listener);
        // The key is the exact string passed here. Callbacks fire only when the web view later
        // reports the same string, so a differently written URL for the same page will not match.
        loadUrl(loadUrl);
    }

    /**
     * 向H5工具请求数据
     * @param callJsRequest
     */
    public void post(final CallJsRequest callJsRequest) {
        // A request serialised as {...} becomes "javascript:valrovanH5Sdk.callback({...});", built
        // once for the log and the load.
        String script = String.format("javascript:%s(%s);", CallJsRequest.CALLBACK_NAME, new Gson().toJson(callJsRequest));
        Log.d(TAG,"post:"+script);
        // The JavaScript URL becomes a listener key with empty callbacks only while it loads; the
        // entry is dropped right after, so posts don't pile up in the map.
        loadUrl(script,new LoadUrlListener() {
            @Override
            public void onLoadProgress(int progress) {

            }

            @Override
            public void onLoadUrlFinish() {

            }
        });
        mLoadUrlListenerMap.remove(script);
    }

    /**
     * 请求H5工具数据
     * @param funcName
     * @param status
     * @param params
     */
    public void post(String funcName, int status, String... params){
        // Builds the request and reuses post(CallJsRequest). For example, post("pay", 1, "a")
        // sends a request with status 1, funcName "pay" and params ["a"].
        CallJsRequest callJsRequest = new CallJsRequest();
        callJsRequest.setStatus(status);
        callJsRequest.setFuncName(funcName);
        callJsRequest.setParams(params);
        post(callJsRequest);
    }


    /**
     * 打开资源配置文件
     * @param context
     * @param url
     */
    protected void replaceResources(Context context, String url) {
        // Opens the asset named by RESOURCES_CONFIG and closes it at once. If the asset is
        // missing, the exception is printed and not thrown.
        try {
            context.getAssets().open(RESOURCES_CONFIG).close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 向H5工具注册函数
     * @param callback
     * @param jsName
     */
    public abstract void addJavascriptInterface(Object callback, String jsName);

    /**
     * 关闭URL对应的webview
     * @param url
     */
    abstract void closeWebView(String url);

    /**
     * 关闭所有webview
     */
    abstract void closeAllWebViews();

    /**
     * Called by the subclass chrome clients with the URL the web view reports. An unknown URL, or
     * a key mapped to null, is ignored.
     */
    protected void onProgress(String loadUrl, int progress) {
        if (mLoadUrlListenerMap.containsKey(loadUrl)) {
            if (mLoadUrlListenerMap.get(loadUrl) != null) {
                mLoadUrlListenerMap.get(loadUrl).onLoadProgress(progress);
            }
        }
    }

    /**
     * Same lookup as onProgress. Entries stay in the map after finishing, so a later load of the
     * same URL fires the same listener again unless put has replaced it.
     */
    protected void onLoadUrlFinished(String loadUrl) {
        if (mLoadUrlListenerMap.containsKey(loadUrl)) {
            if (mLoadUrlListenerMap.get(loadUrl) != null) {
                mLoadUrlListenerMap.get(loadUrl).onLoadUrlFinish();
            }
        }
    }



    //返回键监听
    public abstract boolean onBackPressed();

    /**
     * 文件选择方法
     * @param listener
     * @param mode
     * @return
     */
    boolean onFileChooser(ChooseFileManager.ChooseFileListener listener, int mode) {
        // Delegates to the shared ChooseFileManager. The mode comes from the web view's
        // FileChooserParams, and the boolean result goes back as the return value of
        // onShowFileChooser.
        return ChooseFileManager.getInstance().openFileChooserCallBackAndroid5(listener,mode);
    }

    /**
     * The host Activity must forward its own result here. Nothing happens unless init received an
     * Activity.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(mIsInitChooseManager){
            ChooseFileManager.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Same gate as onActivityResult, for permission results that the file chooser may have
     * requested.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(mIsInitChooseManager){
            ChooseFileManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Replacement response returned by GameViewListener. Subclasses copy its fields into a
     * WebResourceResponse with the reason phrase fixed to "ok".
     */
    public static class WebResourceResponseData{
        public String mimeType;
        public String encoding;
        public String status;
        public HashMap<String,String> header;
        public int code;
        public InputStream inputStream;
    }

}
