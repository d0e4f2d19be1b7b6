// Stand-in for the Guopan channel's sign-in and billing SDK: the API the game calls.
package com.flamingo.sdk.access;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public interface IGPApi {

    void setLogOpen(boolean open);

    void initSdk(Context context, String appId, String appKey, IGPSDKInitObsv observer);

    void setSDKInnerEventObserver(IGPSDKInnerEventObserver observer);

    void login(Activity activity, IGPUserObsv observer);

    void logout();

    String getLoginUin();

    String getAccountName();

    String getLoginToken();

    void uploadPlayerInfo(GPSDKPlayerInfo playerInfo, IGPUploadPlayerInfoObsv observer);

    void buy(GPSDKGamePayment payment, IGPPayObsv observer);

    void exit(IGPExitObsv observer);

    void onCreate(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onRestart(Activity activity);

    void onNewIntent(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
