/*
 * init reads the game config, applies its window settings, then starts the SDK adapter, whose
 * result goes back to the view through initFinished together with the config's useX5 flag.
 * initGameView and loadGameUrl read mGameConfig without a null check, so they need a successful
 * init first, and loadGameUrl also needs initGameView to have set mGameView. The permission,
 * activity-result and back-key handlers check mGameView because they can arrive before the game
 * view exists. The other lifecycle methods only forward to the SDK adapter, and onDestroy also
 * unregisters it from RxUtil.
 */
package com.valrovan.h5frame.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.valrovan.h5frame.base.GameViewContract;
import com.valrovan.h5frame.jsbridge.logic.SdkApiAdapter;
import com.valrovan.h5frame.jsbridge.reactive.RxUtil;
import com.valrovan.h5frame.jsbridge.reactive.WebViewJavaScriptFunctionImpl;
import com.valrovan.h5frame.model.DataRepository;
import com.valrovan.h5frame.model.GameConfig;
import com.valrovan.h5frame.model.ResourcesConfig;
import com.valrovan.h5frame.view.BaseGameView;
import com.valrovan.h5frame.view.SysGameView;
import com.valrovan.h5frame.view.X5GameView;

import java.io.InputStream;
import java.net.URLConnection;
import java.util.HashMap;

/**
 * 游戏壳流程：配置 -> SDK初始化 -> 创建游戏view -> 加载游戏url。
 * View由Activity实现(MainActivity)，游戏view直接建在这个Activity上。
 */
public class WebViewPresenter implements GameViewContract.Presenter {

    /**
     * The view implemented by the Activity; initGameView casts it to Activity.
     */
    private final GameViewContract.View mView;

    /**
     * Receives every forwarded lifecycle call and is registered with RxUtil next to the game view.
     */
    private final SdkApiAdapter mSdkApiAdapter;

    /**
     * Null until initGameConfig loads it, and stays null if loading fails.
     */
    private GameConfig mGameConfig;

    /**
     * Created by initGameView; null before that.
     */
    private BaseGameView mGameView;

    public WebViewPresenter(GameViewContract.View view, SdkApiAdapter sdkApiAdapter) {
        mView = view;
        mSdkApiAdapter = sdkApiAdapter;
    }

    @Override
    public void init() {
        initGameConfig();
        // initGameConfig has already reported initFinished(false, false) in this case, so the SDK
        // is not started.
        if (mGameConfig == null) {
            return;
        }
        // Both outcomes pass the config's useX5 flag back with the result.
        mSdkApiAdapter.init(new SdkApiAdapter.GameInitListener() {
            @Override
            public void onSuccess(String gameUrl) {
                mView.initFinished(true, mGameConfig.isUseX5());
            }

            @Override
            public void onFailed() {
                mView.initFinished(false, mGameConfig.isUseX5());
            }
        });
    }

    @Override
    public void initGameConfig() {
        Context context = mView.getApplicationContext();
        mGameConfig = DataRepository.getInstance().getGameConfigModel(context).getGameConfig();
        // A missing config ends here with initFinished(false, false); no window settings are
        // applied.
        if (mGameConfig == null) {
            mView.initFinished(false, false);
            return;
        }
        // Attaches the replacement rules so onBackWebResourcesData can scan them for each
        // intercepted request.
        mGameConfig.setResourcesConfigList(DataRepository.getInstance().getResourcesConfigModel().getResourcesConfig(context));
        if (mGameConfig.isFullScreen()) {
            mView.setFullScreen();
        }
        // Orientation is always set from isPortrait, while full screen and keep-screen-on apply
        // only when enabled.
        mView.setOrientation(mGameConfig.isPortrait());
        if (mGameConfig.isKeepLight()) {
            mView.setKeepLight();
        }
    }

    @Override
    public void initGameView() {
        // The cast works only because the view is implemented by an Activity; any other view type
        // throws ClassCastException here.
        Activity activity = (Activity) mView;
        // useX5 picks the implementation; both are used below only through the BaseGameView type.
        mGameView = mGameConfig.isUseX5() ? new X5GameView(activity) : new SysGameView(activity);
        mGameView.setIsDebug(mGameConfig.isDebug());
        mGameView.setGameViewListener(new BaseGameView.GameViewListener() {
            @Override
            public BaseGameView.WebResourceResponseData onBackWebResourcesData(String url) {
                // 请求url包含规则的key时，用规则指定的资源回应
                for (ResourcesConfig config : mGameConfig.getResourcesConfigList()) {
                    if (!url.contains(config.getKey())) {
                        continue;
                    }
                    InputStream is = DataRepository.getInstance().getResourcesConfigModel()
                            .getInputStreamByMode(mView.getApplicationContext(), config);
                    // When the matched rule's stream cannot be opened, null is returned at once
                    // and later rules are not tried.
                    if (is == null) {
                        return null;
                    }
                    // The MIME type is guessed from the rule's value file name, e.g. "a.png" gives
                    // image/png; an unknown extension falls back to application/octet-stream.
                    String mimeType = URLConnection.guessContentTypeFromName(config.getValue());
                    BaseGameView.WebResourceResponseData data = new BaseGameView.WebResourceResponseData();
                    data.inputStream = is;
                    data.mimeType = mimeType == null ? "application/octet-stream" : mimeType;
                    data.encoding = "utf-8";
                    data.code = 200;
                    data.header = new HashMap<>();
                    // Allows any origin to read the substituted response.
                    data.header.put("Access-Control-Allow-Origin", "*");
                    return data;
                }
                return null;
            }
        });
        // Exposes WebViewJavaScriptFunctionImpl to the page's JavaScript under the given name.
        mGameView.addJavascriptInterface(new WebViewJavaScriptFunctionImpl(), "valrovanJS");
        // Pairs the game view with the SDK adapter in RxUtil; onDestroy unregisters the adapter.
        RxUtil.get().register(mGameView, mSdkApiAdapter);
        // The view receives the game view before loadGameStart is signalled.
        mView.loadGameViewStart(mGameView);
        mView.loadGameStart();
    }

    @Override
    public boolean saveGameConfig(String key, String value) {
        // Persists one config key through the game config model and returns its success flag.
        return DataRepository.getInstance().getGameConfigModel(mView.getApplicationContext()).saveGameConfig(key, value);
    }

    @Override
    public void clearConfig() {
        DataRepository.getInstance().getGameConfigModel(mView.getApplicationContext()).clearConfig();
    }

    /**
     * 游戏url后拼上刘海高度、底部导航栏高度，按配置再拼上机型和系统版本
     */
    @Override
    public void loadGameUrl(int cutoutHeight, int bottomHeight) {
        // Appends with & when the URL already has a query, otherwise starts one with ?; e.g.
        // cutout 80 and bottom 120 turn "game/index.html?a=1" into
        // "game/index.html?a=1&cutout_height=80&bottom_height=120".
        String gameUrl = mGameConfig.getGameUrl();
        StringBuilder url = new StringBuilder(gameUrl)
                .append(gameUrl.contains("?") ? "&" : "?")
                .append("cutout_height=").append(cutoutHeight)
                .append("&bottom_height=").append(bottomHeight);
        if (mGameConfig.isAddPhoneInfo()) {
            // Model and release strings are URI-encoded because they may contain spaces, e.g.
            // "Pixel 7" becomes "Pixel%207".
            url.append("&phone_model=").append(Uri.encode(Build.MODEL))
                    .append("&android_version=").append(Uri.encode(Build.VERSION.RELEASE));
        }
        // Progress and finish are relayed to the view; finish always reports true.
        mGameView.loadMainUrl(url.toString(), new BaseGameView.LoadUrlListener() {
            @Override
            public void onLoadProgress(int progress) {
                mView.loadGameProgress(progress);
            }

            @Override
            public void onLoadUrlFinish() {
                mView.loadGameFinished(true);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The SDK adapter always gets the result first, the game view only once it exists.
        mSdkApiAdapter.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mGameView != null) {
            mGameView.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mSdkApiAdapter.onActivityResult(requestCode, resultCode, data);
        if (mGameView != null) {
            mGameView.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 游戏view不处理返回键时弹出退出框
     */
    @Override
    public void onBackPressed() {
        // Also shows the exit dialog when back arrives before initGameView has created a game
        // view.
        if (mGameView == null || !mGameView.onBackPressed()) {
            mView.showExit();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        mSdkApiAdapter.onNewIntent(intent);
    }

    @Override
    public void onCreate() {
        mSdkApiAdapter.onCreate();
    }

    @Override
    public void onRestart() {
        mSdkApiAdapter.onRestart();
    }

    @Override
    public void onStart() {
        mSdkApiAdapter.onStart();
    }

    @Override
    public void onResume() {
        mSdkApiAdapter.onResume();
    }

    @Override
    public void onPause() {
        mSdkApiAdapter.onPause();
    }

    @Override
    public void onStop() {
        mSdkApiAdapter.onStop();
    }

    @Override
    public void onDestroy() {
        // Unregistered from RxUtil before the adapter is destroyed.
        RxUtil.get().unregister(mSdkApiAdapter);
        mSdkApiAdapter.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        mSdkApiAdapter.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mSdkApiAdapter.onSaveInstanceState(outState);
    }
}
