/*
 * Defines the listener interfaces a game registers for init, login and logout, payment,
 * anti-addiction, exit and compatibility events, plus the static entry points that platform
 * adapters call when those events happen. The static on* methods and compatCallback pass straight
 * through to CallbackAgent. setOnUserListener and setCompatListener wrap the game's listener
 * before handing it to CallbackAgent, so a null listener is tolerated and user callbacks are
 * posted to the UI thread of FusionSdkContext.initContext. onLoginFailure may first show a dialog,
 * driven by a manifest meta-data flag.
 */
package com.valrovan.sdk.open;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.valrovan.sdk.agent.CallbackAgent;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.util.ResourcesUtil;
import com.valrovan.sdk.vo.PayResult;

import org.json.JSONObject;

public class CallbackHandler {
	
	/** 手机验证回调监听 */
    public interface OnVerifiMobileListener{
		public void onSuccess();
		public void onFailure(int error_code,String error_desc);
	}
	/** sdk初始化回调监听 */
    public interface OnInitListener {
        /**初始化成功*/
        void onSuccess();
        /**初始化失败*/
        void onFailure(int code, String message);
    }
    
    /** 用户登录登出回调监听 */
    public interface OnUserListener {
        /**用户登录成功*/
        void onLoginSuccess(String userId, String username,String loginToken);
        /** 用户登录失败 */
        void onLoginFailure(int code, String message);
        /**用户登出*/
        void onLogout();
    }

    /** 支付结果监听 */
    public interface OnChargeListener {
        /** 充值成功 */
        void onSuccess(PayResult payResult);
        /** 充值失败 */
        void onFailure(int code, String message);
    }
    
    /** 防沉迷回调监听 */
    public interface OnProtocolListener {
        /**是否开启防沉迷*/
    	void onGetSuccess(boolean isStartRadical , String protocolUrl);
    	/** 获取防沉迷信息错误 */
    	void onGetFailure(int code, String message);
    }
    /**退出游戏回调监听*/
    public interface OnExitListener{
		public void onGameExit();
		public void onChannelExit();
	}
    
    /**兼容接口*/
    public interface ValroVanCompatListener{
		/**
		 * Returns whatever the game chooses; the wrapper built in setCompatListener returns null
		 * when no game listener was registered.
		 */
		public Object callback(String params);
	}
    
    /**
     * Arguments are forwarded in the same order, account first, then unionUid, then the token.
     */
    public static void onLoginSuccess(final String account, final String unionUid, final String login_token){
        CallbackAgent.onLoginSuccess(account, unionUid, login_token);
    }
    
    /**
     * The dialog is shown only when the manifest meta-data holds isShowToast set to true. Any
     * failure while reading it, including an application with no meta-data bundle, is caught and
     * treated as false.
     */
    public static void onLoginFailure(final int errorCode,final String errorMsg){

        boolean isShowToast;

        try {
            isShowToast = FusionSdkContext.initContext.getPackageManager().getApplicationInfo(FusionSdkContext.initContext.getPackageName(), PackageManager.GET_META_DATA).metaData.getBoolean("isShowToast", false);
            LogUtil.e("lnsdk","存在配置isShowToast: "+isShowToast);
        } catch (Exception e) {
            LogUtil.e("lnsdk","isShowToast获取错误: "+false);
            e.printStackTrace();
            isShowToast = false;
        }

        if(isShowToast){
            View v = View.inflate(FusionSdkContext.initContext, ResourcesUtil.get().getLayout("ln_login_failure_layout"), null);

            // Not cancelable, so the dialog can only be closed through the close button wired up
            // below.
            final AlertDialog dialog = new AlertDialog.Builder(FusionSdkContext.initContext, ResourcesUtil.get().getStyle("Lnfusion_Theme_Transparent")).setView(v).setCancelable(false).create();
            v.findViewById(ResourcesUtil.get().getId("ln_login_failure_close_btn")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            TextView loginFailureText = v.findViewById(ResourcesUtil.get().getId("ln_login_failure_text"));
            // With errorMsg "超时" and errorCode -202 the text reads "登录失败-超时--202".
            loginFailureText.setText("登录失败-"+errorMsg+"-"+errorCode);

            dialog.show();
        }

        // The agent is notified whether or not a dialog was shown, and right after show() returns
        // rather than after the dialog is dismissed.
        CallbackAgent.onLoginFailure(errorCode, errorMsg);
    }


    public static void onLogoutSuccess(){
        CallbackAgent.onLogoutSuccess();
    }

    public static Object compatCallback(String type, String className, String methodName, JSONObject params){
		return CallbackAgent.compatCallback(type, className, methodName, params);
	}

    /**
     * A wrapper is always registered, even for a null listener, in which case each callback does
     * nothing. Each event is posted to initContext's UI thread, so initContext must be an Activity
     * that is still set when the channel reports the event.
     */
    public static void setOnUserListener(final OnUserListener onUserListener) {
        CallbackAgent.setOnUserListener(new OnUserListener(){
            @Override
            public void onLoginSuccess(final String account, final String unionUid,final String login_token){
				if(null != onUserListener){
					FusionSdkContext.initContext.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							onUserListener.onLoginSuccess(account, unionUid, login_token);
						}
					});
				}
            }

            @Override
            public void onLoginFailure(final int errorId, final String errorMsg){
            	if(null != onUserListener){
					FusionSdkContext.initContext.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							onUserListener.onLoginFailure(errorId, errorMsg);
						}
					});
				}
            }

            @Override
            public void onLogout(){
            	if(null != onUserListener){
					FusionSdkContext.initContext.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							onUserListener.onLogout();
						}
					});
				}
            }
        });
    }

    public static void setCompatListener(final ValroVanCompatListener compatListener) {
        CallbackAgent.setCompatListener(new ValroVanCompatListener(){
            @Override
        	public Object callback(String type){
        		if(null != compatListener){
        			return compatListener.callback(type);
        		}
        		return null;
        	}
        });
    }
}
