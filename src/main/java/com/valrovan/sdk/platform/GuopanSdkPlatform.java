/*
 * Adapts the Guopan channel SDK to the fusion ThridPartyPlatform contract. init checks the app id
 * and key, then obtains the IGPApi asynchronously, initialises it and registers an observer for
 * in-SDK logout and account switching. Most other methods do nothing until that callback has set
 * mApi. A channel login result flows through mUserObsv into doFusionSdkLogin as uid, account name
 * and token. An account switch stores the new credentials and raises isReLogin, so the next login
 * call reuses them instead of opening the channel login. setRoleData caches the player id and
 * server name that parseOrderAndPay later puts into the payment.
 */
package com.valrovan.sdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.flamingo.sdk.access.Callback;
import com.flamingo.sdk.access.GPApiFactory;
import com.flamingo.sdk.access.GPExitResult;
import com.flamingo.sdk.access.GPPayResult;
import com.flamingo.sdk.access.GPSDKGamePayment;
import com.flamingo.sdk.access.GPSDKInitResult;
import com.flamingo.sdk.access.GPSDKPlayerInfo;
import com.flamingo.sdk.access.GPUploadPlayerInfoResult;
import com.flamingo.sdk.access.GPUserResult;
import com.flamingo.sdk.access.IGPApi;
import com.flamingo.sdk.access.IGPExitObsv;
import com.flamingo.sdk.access.IGPPayObsv;
import com.flamingo.sdk.access.IGPSDKInitObsv;
import com.flamingo.sdk.access.IGPSDKInnerEventObserver;
import com.flamingo.sdk.access.IGPUploadPlayerInfoObsv;
import com.flamingo.sdk.access.IGPUserObsv;
import com.google.gson.ln.JsonObject;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.common.ThridPartyPlatform;
import com.valrovan.sdk.dto.LoginResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.sdk.vo.PayResult;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class GuopanSdkPlatform extends ThridPartyPlatform {

    /**
     * Stays null until the GPApiFactory callback runs; the null checks throughout the class depend
     * on this.
     */
    private IGPApi mApi;
    /**
     * Built at the end of init only when the id and key are present, and used only by login.
     */
    private IGPUserObsv mUserObsv;

    private static final String TAG = "GuopanSdkPlatform";
    private static final String APPID = "guopan_appid";
    private static final String APPKEY = "guopan_appkey";

    private static final String PAY_IDENTIFY = "guopan";

    private Activity mActivity;

    /**
     * Set by setRoleData; until role data is reported, a payment is sent with a null player id and
     * server name.
     */
    private String playerId;
    private String serverName;


    /**
     * Credentials read at an account switch, consumed and cleared by the next login call.
     */
    private String newLoginUin, newAccountName, newLoginToken;
    /**
     * True between an in-SDK account switch and the following login call.
     */
    private boolean isReLogin = false;

    @Override
    public void onStart(Activity activity) {
    }
    @Override
    public void init(final Activity activity, Properties properties, final CallbackHandler.OnInitListener initListener) {
        // Missing keys default to the empty string, so the emptiness check below catches them as
        // well.
        final String appid = properties.getProperty(APPID, "");
        final String appkey = properties.getProperty(APPKEY, "");

        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(appkey)) {
            if (initListener != null) {
                initListener.onFailure(-201, "缺少参数");
            }
            return;
        }

        // The API arrives through a callback, so init returns before mApi is set, and login or
        // payment calls made in between are skipped.
        GPApiFactory.getGPApiForMarshmellow(activity, new Callback() {
            @Override
            public void onCallBack(IGPApi api) {
                mApi = api;
                // Stored with the API, whatever the init result: onNewIntent and onActivityResult
                // have no activity of their own and hand this one to the SDK.
                mActivity = activity;
                mApi.setLogOpen(false);

                mApi.initSdk(activity, appid, appkey, new IGPSDKInitObsv() {

                    @Override
                    public void onInitFinish(GPSDKInitResult initResult) {

                        if (initListener != null) {
                            // Error code 0 is success; 1, 2 and 3 map to network, configuration
                            // and update messages; any other code gets the generic message. Every
                            // failure uses -201, so for example code 2 yields onFailure(-201,
                            // "第三方初始化失败:配置错误").
                            if (initResult.mInitErrCode == 0) {
                                initListener.onSuccess();
                            } else if (initResult.mInitErrCode == 1) {
                                initListener.onFailure(-201, "第三方初始化失败:网络错误");
                            } else if (initResult.mInitErrCode == 2) {
                                initListener.onFailure(-201, "第三方初始化失败:配置错误");
                            } else if (initResult.mInitErrCode == 3) {
                                initListener.onFailure(-201, "第三方初始化失败:需要更新");
                            } else {
                                initListener.onFailure(-201, "第三方初始化失败");
                            }
                        }
                    }});

                mApi.setSDKInnerEventObserver(new IGPSDKInnerEventObserver(){

                    @Override
                    public void onSdkLogout() {
                        CallbackHandler.onLogoutSuccess();
                    }

                    @Override
                    public void onSdkSwitchAccount() {
                        // Raised before the logout is reported, so a logout() call made in
                        // response skips the channel's own logout; the new account's credentials
                        // are then read from the API for the next login.
                        isReLogin = true;
                        CallbackHandler.onLogoutSuccess();

                        newLoginUin = mApi.getLoginUin();
                        newAccountName = mApi.getAccountName();
                        newLoginToken = mApi.getLoginToken();
                    }
                });
            }
        });
        mUserObsv = new IGPUserObsv(){
            @Override
            public void onFinish(GPUserResult loginResult){
                // On success the three values are read from the API in the uid, account name and
                // token order that getLoginParam expects; any non-zero code is reported as -202.
                if (loginResult.mErrCode == 0) {
                    doFusionSdkLogin(activity, new MyResponse(), new String[]{mApi.getLoginUin(),mApi.getAccountName(), mApi.getLoginToken()});
                } else {
                    CallbackHandler.onLoginFailure(-202, "第三方登录失败");
                }
            }
        };
    }

    @Override
    public void login(final Activity activity) {
        if(mApi != null){
            // After an account switch the stored credentials go straight to the fusion login and
            // the channel login screen is not opened again; the flag is cleared first, so only one
            // login uses them.
            if(isReLogin){
                isReLogin = false;
                doFusionSdkLogin(activity, new MyResponse(), new String[]{newLoginUin, newAccountName, newLoginToken});
                newLoginUin = null;
                newAccountName = null;
                newLoginToken = null;
            }else{
                mApi.login(activity, mUserObsv);
            }

        }
    }

    @Override
    public void logout(Activity activity) {
        if (mApi != null) {
            // While a switch is pending, the channel call is skipped and only the fusion-side
            // logout is reported.
            if(!isReLogin){
                mApi.logout();
            }
            CallbackHandler.onLogoutSuccess();
        }
    }


    @Override
    public void exit(Activity activity, final CallbackHandler.OnExitListener onExitListener) {
        if (mApi != null) {
            mApi.exit(new IGPExitObsv() {
                @Override
                public void onExitFinish(final GPExitResult ret) {
                    if(onExitListener != null){
                        // Only result code 1 reaches the listener, as a channel exit; other codes
                        // produce no callback. Without an API the game is told to handle the exit
                        // itself.
                        if(ret.mResultCode == 1){
                            onExitListener.onChannelExit();
                        }
                    }
                }
            });
        } else {
            if(onExitListener != null){
                onExitListener.onGameExit();
            }
        }


    }

    @Override
    public void setRoleData(Context context, GameRoleBean data) {
        if (mApi != null) {

            playerId = data.getRoleid();
            serverName = data.getServer_name();
            GPSDKPlayerInfo playerInfo = new GPSDKPlayerInfo();
            // Type "1" becomes 102, "2" becomes 101 and "3" becomes 100; any other type leaves
            // mType at its default. getType() must not return null, since equals is called on it.
            if(data.getType().equals("1")){ //创建角色
                playerInfo.mType = 102;
            }else if(data.getType().equals("2")){ //登录游戏
                playerInfo.mType = 101;
            }else if(data.getType().equals("3")){ //升级
                playerInfo.mType = 100;
            }

            // The balance is always reported as 0, and the upload result below is ignored.
            playerInfo.mBalance = 0f;
            playerInfo.mGameLevel =  data.getLevel();
            playerInfo.mGameVipLevel = data.getVip();
            playerInfo.mPartyName =  data.getPartyname();
            playerInfo.mPlayerId = data.getRoleid();
            playerInfo.mPlayerNickName = data.getRolename();
            playerInfo.mServerId = data.getServer_id();
            playerInfo.mServerName = serverName;
            mApi.uploadPlayerInfo(playerInfo, new IGPUploadPlayerInfoObsv() {
                @Override
                public void onUploadFinish(GPUploadPlayerInfoResult ret) {
                }});
        }
    }

    @Override
    public void onCreate(Activity activity) {
        if (mApi != null) {
            mApi.onCreate(activity);
        }
    }

    @Override
    public void onStop(Activity activity) {
        if (mApi != null) {
            mApi.onStop(activity);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        if (mApi != null) {
            mApi.onDestroy(activity);
        }
    }


    @Override
    public void onResume(Activity activity) {
        if (mApi != null) {
            mApi.onResume(activity);
        }
    }

    @Override
    public void onPause(Activity activity) {
        if (mApi != null) {
            mApi.onPause(activity);
        }
    }

    @Override
    public void onRestart(Activity activity) {
        if (mApi != null) {
            mApi.onRestart(activity);
        }

    }

    @Override
    public void onNewIntent(Intent intent) {
        if (mApi != null) {
            mApi.onNewIntent(mActivity);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mApi != null) {
            mApi.onActivityResult(mActivity, requestCode, resultCode, data);
        }
    }

    @Override
    protected JSONObject getLoginParam(String... params) throws JSONException {
        JSONObject json = new JSONObject();
        try{
            json.put("uid", params[0]);
            json.put("account", params[1]);
            json.put("token", params[2]);
        }catch(Exception e){
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public void parseOrderAndPay(Context context, JsonObject jsonObj, final CallbackHandler.OnChargeListener onChargeListener) {
        // With no API the order is dropped and the charge listener is never called.
        if (mApi == null) {
            return;
        }

        // Captured before the purchase so the success result can report the amount the game
        // requested.
        final long amount = jsonObj.get("cp_amount").getAsLong();

        GPSDKGamePayment gamePayment = new GPSDKGamePayment();
        // The context must be an Activity, otherwise this cast throws.
        gamePayment.mCurrentActivity = (Activity) context;
        gamePayment.mItemCount = 1;
        // The "gold" field is used as both the item id and the price, and the price equals the
        // original price.
        gamePayment.mItemId = jsonObj.get("gold").getAsString();
        gamePayment.mItemName = jsonObj.get("cp_goodName").getAsString();
        gamePayment.mItemOrigPrice = jsonObj.get("gold").getAsFloat();
        gamePayment.mItemPrice = gamePayment.mItemOrigPrice;
        gamePayment.mPaymentDes = jsonObj.get("cp_goodName").getAsString();
        gamePayment.mPlayerId = playerId;
        gamePayment.mPlayerNickName = jsonObj.get("cp_roleName").getAsString();
        gamePayment.mRate = jsonObj.get("ratio").getAsFloat();
        gamePayment.mSerialNumber = jsonObj.get("order_id").getAsString();
        gamePayment.mServerId = jsonObj.get("cp_serverNo").getAsString();
        gamePayment.mServerName =  serverName;

        mApi.buy(gamePayment, new IGPPayObsv() {
            @Override
            public void onPayFinish(GPPayResult ret) {
                if (onChargeListener != null) {
                    // Failures are reported as -203 with a readable message and the raw code
                    // appended: code 4 gives "取消充值:4", while an unmapped code such as 3 gives
                    // "第三方充值失败:3".
                    if (ret.mErrCode == 0) {
                        PayResult payResult = new PayResult();
                        payResult.setPayIdentify(PAY_IDENTIFY);
                        payResult.setAmount(amount);
                        onChargeListener.onSuccess(payResult);
                    } else {
                        String message = "第三方充值失败";
                        if(ret.mErrCode == -2){
                            message = "订单不合法";
                        }else if(ret.mErrCode == -1){
                            message = "用户未登录";
                        }else if(ret.mErrCode == 1){
                            message = "帐号错误";
                        }else if(ret.mErrCode == 2){
                            message = "余额不足";
                        }else if(ret.mErrCode == 4){
                            message = "取消充值";
                        }else if(ret.mErrCode == 5){
                            message = "网络错误";
                        }
                        onChargeListener.onFailure(-203, message+":"+ret.mErrCode);
                    }
                }
            }
        });
    }

    /**
     * Passed to doFusionSdkLogin by both login paths; all three of its methods have empty bodies.
     */
    static class MyResponse implements IResponse<LoginResponse>{

        @Override
        public void onStart() {

        }
        @Override
        public void onError(ValroVanFusionException e){

        }
        @Override
        public void onComplete(LoginResponse response){

        }
    }
}
