/*
 * Fronts the game for one channel platform. valroVanInit creates the ThridPartyPlatform class
 * named by the ln_platform config property through reflection. Login, logout, role data, payment
 * and most activity lifecycle calls are then forwarded to that platform, and are silently dropped
 * while it is null. Charging first posts an order to the fusion server through FusionRequest, then
 * hands the returned order to the platform for payment. valroVanInvokeMethod answers three method
 * names locally or from the server through CallbackHandler.compatCallback, and reports any other
 * name as an event. Charging and invoking read mAppInfo, so valroVanInit has to run before them.
 */
package com.valrovan.sdk.open;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.google.gson.ln.Gson;
import com.google.gson.ln.JsonObject;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.sdk.common.FusionRequest;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.common.ThridPartyPlatform;
import com.valrovan.sdk.common.core.base.config.ConfigWrapper;
import com.valrovan.sdk.deviceinfo.LNDeviceInfoSDK;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.util.ResourcesUtil;
import com.valrovan.sdk.vo.AppInfo;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.stubs.CsjRewardVideo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 融合SDK入口：渠道平台由配置ln_platform指定，账号、订单、备案号与事件走融合服务器
 */
public class ValroVanSdk {

    private static final String TAG = "ValroVanSdk";
    private static final String KEY_PLATFORM = "ln_platform";
    /**
     * Type string sent with every compatCallback result from valroVanInvokeMethod.
     */
    private static final String COMPAT_TYPE = "invokeMethod";

    /**
     * Created on the first getInstance call. getInstance is synchronized, so concurrent first
     * calls share one instance.
     */
    private static ValroVanSdk INSTANCE;

    /**
     * Null until a valroVanInit call creates the platform. Every forwarding method checks it and
     * does nothing while it is null.
     */
    private ThridPartyPlatform mPlatform;
    /**
     * Supplies app_id for the order, record and event requests. It is set before the platform is
     * created, so it is kept even when platform creation fails.
     */
    private AppInfo mAppInfo;

    private ValroVanSdk() {
    }

    public static synchronized ValroVanSdk getInstance(Activity activity) {
        if (INSTANCE == null) {
            INSTANCE = new ValroVanSdk();
        }
        return INSTANCE;
    }

    public void valroVanInit(Activity activity, AppInfo appInfo, CallbackHandler.OnInitListener initListener) {
        // Publishes the activity through two static contexts before the platform exists, so both
        // are already set when its init runs.
        FusionSdkContext.initContext = activity;
        ValroVanContext.context = activity;
        // CallbackHandler's login-failure dialog looks its resources up through ResourcesUtil.get();
        // MainActivity can start without SplashActivity (e.g. restored after the process died).
        ResourcesUtil.get(activity);
        mAppInfo = appInfo;
        ConfigWrapper config = ConfigWrapper.getInstance();
        try {
            // The property must name a class with a public no-argument constructor that implements
            // ThridPartyPlatform. A missing property, an unknown class or a wrong type all end in
            // the catch below.
            mPlatform = (ThridPartyPlatform) Class.forName(config.getProperty(KEY_PLATFORM)).newInstance();
        } catch (Exception e) {
            LogUtil.e(TAG, "create platform failed: " + e);
            if (initListener != null) {
                // Code -201 reports that the platform could not be created. mPlatform keeps its
                // earlier value, which is null on a first init.
                initListener.onFailure(-201, "渠道平台创建失败");
            }
            return;
        }
        // AppInfo is handed over before init, so the platform already has it during init. The init
        // result reaches initListener through the platform, not from this method.
        mPlatform.setAppInfo(appInfo);
        mPlatform.init(activity, config.getProperties(), initListener);
    }

    public void valroVanLogin(Activity activity) {
        if (mPlatform != null) {
            mPlatform.login(activity);
        }
    }

    public void valroVanLogout(Activity activity) {
        if (mPlatform != null) {
            mPlatform.logout(activity);
        }
    }

    public void setRoleData(Context context, GameRoleBean data) {
        if (mPlatform != null) {
            mPlatform.setRoleData(context, data);
        }
    }

    public void valroVanCharge(Activity activity, String cpOrderId, String goodName, long amount, String roleId, String roleName,
                               String serverNo, boolean fixed, String serverName, String ext, CallbackHandler.OnChargeListener listener) {
        // Sends an empty price_flag. It moves cpOrderId into the other overload's ninth parameter,
        // because the two overloads order their parameters differently.
        valroVanCharge(activity, "", goodName, amount, roleId, roleName, serverNo, fixed, cpOrderId, serverName, ext, listener);
    }

    /**
     * 先向融合服务器下单，再把订单交给渠道支付；下单失败直接回调onFailure
     */
    public void valroVanCharge(final Activity activity, String priceFlag, String goodName, long amount, String roleId, String roleName,
                               String serverNo, boolean fixed, String cpOrderId, String serverName, String ext,
                               final CallbackHandler.OnChargeListener listener) {
        // Each argument goes under a cp_ key or a plain key. amount is sent as a JSON number and
        // fixed as a JSON boolean.
        JSONObject body = new JSONObject();
        try {
            body.put("app_id", mAppInfo.getAppId());
            body.put("cp_order_id", cpOrderId);
            body.put("price_flag", priceFlag);
            body.put("cp_goodName", goodName);
            body.put("cp_amount", amount);
            body.put("cp_roleId", roleId);
            body.put("cp_roleName", roleName);
            body.put("cp_serverNo", serverNo);
            body.put("cp_serverName", serverName);
            body.put("ext", ext);
            body.put("fixed", fixed);
        } catch (JSONException e) {
            // A JSON error only logs. The order is still posted with whatever fields were added
            // before it.
            LogUtil.e(TAG, "order params: " + e.getMessage());
        }
        // Both callbacks are overridden, because Response's default onError only logs. An error
        // reaches the listener with the server exception's code and message, and success goes on
        // to payment.
        FusionRequest.post(activity, "order", body, new Response() {
            @Override
            public void onError(ValroVanFusionException e) {
                if (listener != null) {
                    listener.onFailure(e.getCode(), e.getMessage());
                }
            }

            @Override
            public void onComplete(JSONObject data) {
                // Round-trips the org.json result through its JSON text into the Gson JsonObject
                // type that parseOrderAndPay takes.
                JsonObject order = new Gson().fromJson(data.toString(), JsonObject.class);
                // The same listener goes to the platform, so the final charge result comes from
                // the platform.
                mPlatform.parseOrderAndPay(activity, order, listener);
            }
        });
    }

    /**
     * getRecord、getLnUnionUid、showVideo的结果经CallbackHandler.compatCallback返回，其它方法作为事件上报融合服务器
     */
    public void valroVanInvokeMethod(Activity activity, final String method, String param) {
        try {
            // getRecord posts app_id to the record endpoint and passes the server data on
            // unchanged. A failed request only logs through Response, so the caller gets no
            // callback.
            if ("getRecord".equals(method)) {
                JSONObject body = new JSONObject();
                body.put("app_id", mAppInfo.getAppId());
                FusionRequest.post(activity, "record", body, new Response() {
                    @Override
                    public void onComplete(JSONObject data) {
                        CallbackHandler.compatCallback(COMPAT_TYPE, TAG, method, data);
                    }
                });
            } else if ("getLnUnionUid".equals(method)) {
                JSONObject data = new JSONObject();
                // getLnUnionUid answers at once, without a request. A null fusionAppId is sent as
                // an empty string.
                data.put("ln_union_uid", LNDeviceInfoSDK.getUnionUid(activity));
                data.put("ln_fusion_appid", FusionSdkContext.fusionAppId == null ? "" : FusionSdkContext.fusionAppId);
                CallbackHandler.compatCallback(COMPAT_TYPE, TAG, method, data);
            } else if ("showVideo".equals(method)) {
                // showVideo answers only when the reward video reports its verification, with
                // isRewardValid set to the reported flag.
                CsjRewardVideo.show(activity, new CsjRewardVideo.RewardListener() {
                    @Override
                    public void onRewardVerify(boolean rewardValid) {
                        JSONObject data = new JSONObject();
                        try {
                            data.put("isRewardValid", rewardValid);
                        } catch (JSONException e) {
                            LogUtil.e(TAG, "showVideo: " + e.getMessage());
                        }
                        CallbackHandler.compatCallback(COMPAT_TYPE, TAG, method, data);
                    }
                });
            } else {
                // Any other name is posted to the event endpoint, with a null param sent as an
                // empty string. A failure is only logged.
                JSONObject body = new JSONObject();
                body.put("app_id", mAppInfo.getAppId());
                body.put("method", method);
                body.put("param", param == null ? "" : param);
                FusionRequest.post(activity, "event", body, new Response());
            }
        } catch (JSONException e) {
            // Covers the synchronous put calls. A JSON error there skips that method's request or
            // callback entirely.
            LogUtil.e(TAG, method + ": " + e.getMessage());
        }
    }

    /**
     * Each lifecycle call from here to onActivityResult is forwarded only while a platform exists.
     * Calls made before init are dropped, not queued.
     */
    public void onCreate(Activity activity) {
        if (mPlatform != null) {
            mPlatform.onCreate(activity);
        }
    }

    public void onStart(Activity activity) {
        if (mPlatform != null) {
            mPlatform.onStart(activity);
        }
    }

    public void onRestart(Activity activity) {
        if (mPlatform != null) {
            mPlatform.onRestart(activity);
        }
    }

    public void onResume(Activity activity) {
        if (mPlatform != null) {
            mPlatform.onResume(activity);
        }
    }

    public void onPause(Activity activity) {
        if (mPlatform != null) {
            mPlatform.onPause(activity);
        }
    }

    public void onStop(Activity activity) {
        if (mPlatform != null) {
            mPlatform.onStop(activity);
        }
    }

    public void onDestroy(Activity activity) {
        if (mPlatform != null) {
            mPlatform.onDestroy(activity);
        }
    }

    public void onNewIntent(Intent intent) {
        if (mPlatform != null) {
            mPlatform.onNewIntent(intent);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mPlatform != null) {
            mPlatform.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** 渠道平台没有以下回调，无需转发 */
    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    /** 融合服务器请求的默认处理：失败只记录日志 */
    private static class Response implements IResponse<JSONObject> {
        @Override
        public void onStart() {
        }

        @Override
        public void onError(ValroVanFusionException e) {
            // The record request and the event post keep this handler, so their failures end here
            // with only the code and message logged.
            LogUtil.e(TAG, "fusion request failed: " + e.getCode() + " " + e.getMessage());
        }

        @Override
        public void onComplete(JSONObject data) {
        }
    }
}
