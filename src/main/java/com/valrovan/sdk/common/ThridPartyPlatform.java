/*
 * Abstract base for a channel platform: subclasses supply init, login, logout, exit, role data,
 * order payment and login parameters, while the lifecycle hooks do nothing by default.
 * doFusionSdkLogin merges the subclass login parameters with app_id, posts them to the fusion
 * server's login api and turns the reply into a LoginResponse. Each failure path shown goes
 * through onFusionLoginError, so both the caller's response and the global CallbackHandler hear
 * the outcome. setAppInfo has to run before doFusionSdkLogin, which reads mAppInfo.
 */
package com.valrovan.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.ln.JsonObject;
import com.valrovan.sdk.dto.LoginResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.vo.AppInfo;
import com.valrovan.sdk.vo.GameRoleBean;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 渠道平台基类：渠道登录成功后由doFusionSdkLogin换取融合账号
 */
public abstract class ThridPartyPlatform {

    /**
     * Read by doFusionSdkLogin for app_id; set through setAppInfo.
     */
    protected AppInfo mAppInfo;

    public void setAppInfo(AppInfo appInfo) {
        mAppInfo = appInfo;
    }

    public abstract void init(Activity activity, Properties properties, CallbackHandler.OnInitListener initListener);

    public abstract void login(Activity activity);

    public abstract void logout(Activity activity);

    public abstract void exit(Activity activity, CallbackHandler.OnExitListener onExitListener);

    public abstract void setRoleData(Context context, GameRoleBean data);

    /** 渠道登录参数，随app_id发给融合服务器 */
    protected abstract JSONObject getLoginParam(String... params) throws JSONException;

    /** 融合服务器下单结果交给渠道支付 */
    public abstract void parseOrderAndPay(Context context, JsonObject jsonObj, CallbackHandler.OnChargeListener onChargeListener);

    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void doFusionSdkLogin(Activity activity, final IResponse<LoginResponse> response, String... params) {
        JSONObject body;
        try {
            // Subclass parameters come first and app_id is put on top, replacing any app_id they
            // already contain.
            body = getLoginParam(params);
            body.put("app_id", mAppInfo.getAppId());
        } catch (JSONException e) {
            // Parameter-building errors use CODE_NETWORK_ERROR and return before posting, so
            // response.onStart is not called.
            onFusionLoginError(response, new ValroVanFusionException(FusionRequest.CODE_NETWORK_ERROR, e.getMessage()));
            return;
        }
        FusionRequest.post(activity, "login", body, new IResponse<JSONObject>() {
            @Override
            public void onStart() {
                response.onStart();
            }

            @Override
            public void onError(ValroVanFusionException e) {
                onFusionLoginError(response, e);
            }

            @Override
            public void onComplete(JSONObject data) {
                LoginResponse loginResponse;
                try {
                    // All three fields are required; a missing one turns the server success into a
                    // login error with CODE_NETWORK_ERROR.
                    loginResponse = new LoginResponse(data.getString("account"), data.getString("union_uid"), data.getString("login_token"));
                } catch (JSONException e) {
                    onFusionLoginError(response, new ValroVanFusionException(FusionRequest.CODE_NETWORK_ERROR, "登录应答错误:" + e.getMessage()));
                    return;
                }
                // The caller hears success before the global login listener does.
                response.onComplete(loginResponse);
                CallbackHandler.onLoginSuccess(loginResponse.getAccount(), loginResponse.getUnionUid(), loginResponse.getLoginToken());
            }
        });
    }

    /**
     * Reports to the caller first, then to CallbackHandler with the exception's code and message.
     */
    private static void onFusionLoginError(IResponse<LoginResponse> response, ValroVanFusionException e) {
        response.onError(e);
        CallbackHandler.onLoginFailure(e.getCode(), e.getMessage());
    }
}
