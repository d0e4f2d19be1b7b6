/*
 * Applies a GameConfig to an Activity window through one shared instance: setGameConfig stores the
 * config, and init reads its full-screen, portrait and keep-screen-on flags and sets the window to
 * a translucent pixel format. setGameConfig must run before init, since init reads the stored
 * config without a null check.
 */
package com.valrovan.h5frame.config;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.view.WindowManager;

import com.valrovan.h5frame.model.GameConfig;
import com.valrovan.h5frame.util.ScreenUtils;
import com.valrovan.h5frame.view.BaseGameView;
import com.valrovan.h5frame.view.SysGameView;
import com.valrovan.h5frame.view.X5GameView;

/**
 * 游戏初始化管理类
 */
@Deprecated
public class GameManager {

    interface InitWebViewListener {
        void onSuccess();

        void onFailure();
    }

    private static GameManager INSTANCE;

    private GameConfig mGameConfig;

    private BaseGameView mBaseWebViewLayout;

    private GameManager() {
    }

    /**
     * Locking on the class makes concurrent first calls share one instance, and every later call
     * returns that same instance.
     */
    public static GameManager getInstance() {
        synchronized (GameManager.class) {
            if (INSTANCE == null) {
                INSTANCE = new GameManager();
            }
            return INSTANCE;
        }

    }

    public void setGameConfig(GameConfig gameConfig) {
        this.mGameConfig = gameConfig;
    }

    public void init(Activity activity) {
        if (mGameConfig.isFullScreen()) {
            ScreenUtils.setFullScreen(activity);
        }

        // Only two orientations are chosen here: a false portrait flag always means landscape.
        activity.setRequestedOrientation(mGameConfig.isPortrait() ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // The flag is only ever added, never cleared, so a later init with keep-light off leaves
        // it set on that window.
        if (mGameConfig.isKeepLight()) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        activity.getWindow().setFormat(PixelFormat.TRANSLUCENT);
    }

    private void createSysWebView(Activity activity) {
        mBaseWebViewLayout = new SysGameView(activity);
    }

    private void createX5WebView(Activity activity) {
        mBaseWebViewLayout = new X5GameView(activity);
    }

    public void initWebView() {
    }
}
