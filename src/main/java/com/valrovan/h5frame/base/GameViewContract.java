/*
 * Splits a game screen into a Presenter and a View. The Presenter initializes config and the game
 * view, stores config values, loads the game URL and mirrors the Activity lifecycle and result
 * callbacks. The View shows progress, load state, errors, debug and exit UI, and sets keep-awake,
 * full-screen and orientation.
 */
package com.valrovan.h5frame.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public interface GameViewContract {

    interface Presenter {

        void init();

        void initGameConfig();

        void initGameView();

        /**
         * Returns a boolean so the caller learns whether the value was saved.
         */
        boolean saveGameConfig(String key, String value);

        void clearConfig();

        void loadGameUrl(int cutoutHeight, int bottomHeight);

        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

        void onActivityResult(int requestCode, int resultCode, Intent data);

        void onBackPressed();

        void onNewIntent(Intent intent);

        void onCreate();

        void onRestart();

        void onStart();

        void onResume();

        void onPause();

        void onStop();

        void onDestroy();

        void onConfigurationChanged(Configuration newConfig);

        void onSaveInstanceState(Bundle outState);

    }

    interface View {

        void dismissProgress();

        void showProgress(String msg);

        void hideProgress();

        void loadGameStart();

        void loadGameProgress(int progress);

        void loadGameFinished(boolean success);

        void initFinished(boolean success, boolean useX5);

        void showError(String msg);

        void showDebugView();

        void showExit();

        void loadGameViewStart(android.view.View gameView);

        Context getApplicationContext();

        void setKeepLight();

        void setFullScreen();

        void setOrientation(boolean isScreenVertical);
    }
}
