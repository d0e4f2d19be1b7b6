// Stand-in for the Guopan channel's sign-in and billing SDK: the API object; signs in players derived from its keys, answers every charge unpaid unless a test set it to pay.
package com.flamingo.sdk.access;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GPApiStandIn implements IGPApi {

    /** Payment answer: cancelled. */
    private static final int PAY_CANCELLED = 4;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private boolean mLogOpen;
    private String mAppId;
    private String mAppKey;
    private boolean mInitialised;
    private IGPSDKInnerEventObserver mInnerEventObserver;
    private int mLoginCount;
    private String mLoginUin;
    private String mAccountName;
    private String mLoginToken;
    private GPSDKPlayerInfo mLastPlayerInfo;
    private int mPayResult = PAY_CANCELLED;

    GPApiStandIn() {
    }

    @Override
    public void setLogOpen(boolean open) {
        mLogOpen = open;
    }

    /**
     * Answers 0 when both keys are non-empty, 2 (configuration error) otherwise.
     */
    @Override
    public void initSdk(Context context, String appId, String appKey, final IGPSDKInitObsv observer) {
        mAppId = appId;
        mAppKey = appKey;
        mInitialised = !isEmpty(appId) && !isEmpty(appKey);
        final GPSDKInitResult result = new GPSDKInitResult();
        result.mInitErrCode = mInitialised ? 0 : 2;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                observer.onInitFinish(result);
            }
        });
    }

    @Override
    public void setSDKInnerEventObserver(IGPSDKInnerEventObserver observer) {
        mInnerEventObserver = observer;
    }

    /**
     * Signs the next player in and answers 0; answers 1 when init has not succeeded.
     */
    @Override
    public void login(Activity activity, final IGPUserObsv observer) {
        final GPUserResult result = new GPUserResult();
        if (mInitialised) {
            signInNextPlayer();
            result.mErrCode = 0;
        } else {
            result.mErrCode = 1;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                observer.onFinish(result);
            }
        });
    }

    @Override
    public void logout() {
        signOut();
    }

    @Override
    public String getLoginUin() {
        return mLoginUin;
    }

    @Override
    public String getAccountName() {
        return mAccountName;
    }

    @Override
    public String getLoginToken() {
        return mLoginToken;
    }

    @Override
    public void uploadPlayerInfo(GPSDKPlayerInfo playerInfo, final IGPUploadPlayerInfoObsv observer) {
        mLastPlayerInfo = playerInfo;
        final GPUploadPlayerInfoResult result = new GPUploadPlayerInfoResult();
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                observer.onUploadFinish(result);
            }
        });
    }

    /**
     * Answers the code set by setPayResult; 4 (cancelled) unless a test set another.
     */
    @Override
    public void buy(GPSDKGamePayment payment, final IGPPayObsv observer) {
        final GPPayResult result = new GPPayResult();
        result.mErrCode = mPayResult;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                observer.onPayFinish(result);
            }
        });
    }

    /**
     * Answers 1: the channel handles the exit.
     */
    @Override
    public void exit(final IGPExitObsv observer) {
        final GPExitResult result = new GPExitResult();
        result.mResultCode = 1;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                observer.onExitFinish(result);
            }
        });
    }

    @Override
    public void onCreate(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onNewIntent(Activity activity) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /**
     * Test hook: the player signs out inside the SDK; the inner-event observer hears onSdkLogout.
     */
    public void raiseSdkLogout() {
        signOut();
        final IGPSDKInnerEventObserver observer = mInnerEventObserver;
        if (observer == null) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                observer.onSdkLogout();
            }
        });
    }

    /**
     * Test hook: the next player signs in inside the SDK; the inner-event observer hears
     * onSdkSwitchAccount.
     */
    public void raiseSwitchAccount() {
        signInNextPlayer();
        final IGPSDKInnerEventObserver observer = mInnerEventObserver;
        if (observer == null) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                observer.onSdkSwitchAccount();
            }
        });
    }

    /**
     * Test hook: the code later charges answer (0 = paid).
     */
    public void setPayResult(int code) {
        mPayResult = code;
    }

    /**
     * The last uploaded player info, or null (for tests).
     */
    public GPSDKPlayerInfo getLastPlayerInfo() {
        return mLastPlayerInfo;
    }

    private void signInNextPlayer() {
        mLoginCount++;
        mLoginUin = mAppId + "_" + mLoginCount;
        mAccountName = "gp_" + mLoginUin;
        mLoginToken = sha1Hex(mAppKey + ":" + mLoginUin);
    }

    private void signOut() {
        mLoginUin = null;
        mAccountName = null;
        mLoginToken = null;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String sha1Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
