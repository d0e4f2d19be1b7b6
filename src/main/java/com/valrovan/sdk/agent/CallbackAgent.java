/*
 * Keeps two static listeners, one for login events and one compatibility listener, and forwards
 * SDK results to them. Each forwarding method does nothing while its listener is unset, and
 * compatCallback returns null then, so events raised before registration are dropped. A later set
 * call replaces the previous listener.
 */
package com.valrovan.sdk.agent;

import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.util.LogUtil;

import org.json.JSONObject;

/**
 * 把SDK内部结果转给游戏注册的监听
 */
public class CallbackAgent {

    private static final String TAG = "CallbackAgent";
    private static CallbackHandler.OnUserListener sOnUserListener;
    private static CallbackHandler.ValroVanCompatListener sCompatListener;

    public static void setOnUserListener(CallbackHandler.OnUserListener onUserListener) {
        sOnUserListener = onUserListener;
    }

    public static void setCompatListener(CallbackHandler.ValroVanCompatListener compatListener) {
        sCompatListener = compatListener;
    }

    public static void onLoginSuccess(String account, String unionUid, String loginToken) {
        if (sOnUserListener != null) {
            sOnUserListener.onLoginSuccess(account, unionUid, loginToken);
        }
    }

    public static void onLoginFailure(int code, String message) {
        if (sOnUserListener != null) {
            sOnUserListener.onLoginFailure(code, message);
        }
    }

    public static void onLogoutSuccess() {
        if (sOnUserListener != null) {
            sOnUserListener.onLogout();
        }
    }

    /**
     * 以 {"methodName":..., "data":{...}} 交给兼容监听，返回其结果
     */
    public static Object compatCallback(String type, String className, String methodName, JSONObject data) {
        if (sCompatListener == null) {
            return null;
        }
        // The message also carries type and className, and a null data is sent as an empty object,
        // e.g. {"type":..,"className":..,"methodName":..,"data":{}}.
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("className", className);
            json.put("methodName", methodName);
            json.put("data", data == null ? new JSONObject() : data);
        } catch (Exception e) {
            LogUtil.e(TAG, "compatCallback: " + e.getMessage());
        }
        return sCompatListener.callback(json.toString());
    }
}
