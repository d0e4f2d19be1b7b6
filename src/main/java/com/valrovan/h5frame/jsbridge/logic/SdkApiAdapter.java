/*
 * Connects a web game shown in a game view to a native SDK. Methods marked as JavaScript
 * interfaces pass page calls to the SDK, many of them by method name through one generic invoke
 * call, and the nested callback classes send results back to the page through CallJsHandler. One
 * shared instance holds the activity and the SDK handle. init reads two asset property files,
 * starts the SDK and then requests record data. Replies to named invocations come back as JSON to
 * the listener that onCreate installs, which stores the record fields and routes video and uuid
 * results to the listener objects most recently handed in by the page.
 */
package com.valrovan.h5frame.jsbridge.logic;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.valrovan.h5frame.jsbridge.reactive.annotation.ValroVanJavascriptCallback;
import com.valrovan.h5frame.jsbridge.reactive.annotation.ValroVanJavascriptInterface;
import com.valrovan.h5frame.util.UrlParser;
import com.valrovan.h5frame.view.BaseGameView;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.open.ValroVanSdk;
import com.valrovan.sdk.vo.AppInfo;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.sdk.vo.PayResult;

import java.io.InputStream;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkApiAdapter {

    private static final String TAG = "SdkApiAdapter";
    private ValroVanSdk mValroVanSdk;
    private Activity mActivity;
    /**
     * Set by the latest showCsjVideo call and replaced on each call, so a showVideo reply goes
     * only to the most recent listener; the reply handler in onCreate calls it on the UI thread.
     */
    private OpenCsjVideoListener mOpenCsjVideoListener;
    /**
     * Same pattern as mOpenCsjVideoListener, but set by getDeviceUUid and used for getLnUnionUid
     * replies.
     */
    private GetUuidListener mGetUuidListener;
    /**
     * Filled only when a getRecord reply is parsed in onCreate's listener; null until then, which
     * the getters below turn into an empty string.
     */
    private String mRecordNumber;
    private String mRecordNumberUrl;

    /**
     * Private so that instances come only from getInstance.
     */
    private SdkApiAdapter(Activity activity){
       mValroVanSdk = ValroVanSdk.getInstance(activity);
       mActivity = activity;
    }

    /////////////////////单例模式////////////////////////////////
    private static SdkApiAdapter INSTANCE;
    /**
     * Creates the shared instance on the first call; later calls return it and ignore their
     * argument, so the adapter stays bound to the first activity passed in.
     */
    public static SdkApiAdapter getInstance(Activity activity){
        if (INSTANCE == null){
            INSTANCE = new SdkApiAdapter(activity);
        }
        return INSTANCE;
    }
    ///////////////////接口方法///////////////////////////
    @ValroVanJavascriptInterface
    public void console(String data){
        Log.d(TAG, "console:" + data);
    }

    /**
     * onSuccess receives the game URL that UrlParser builds from the activity; onFailed receives
     * no code or message from the SDK failure.
     */
    public interface GameInitListener {
        public void onSuccess(String gameUrl);
        public void onFailed();
    }

    /**
     * Sends the reward flag to the page with code 0 as the text "true" or "false", through the
     * stored callback name.
     */
    @ValroVanJavascriptCallback
    public static class OpenCsjVideoListener extends CallJsHandler{
        public void callback(boolean isRewardValid){
            postCallback(0,"" + isRewardValid);
        }
    }

    @ValroVanJavascriptCallback
    public static class GetUuidListener extends CallJsHandler{
        public void callback(String uuid){
            postCallback(0,uuid);
        }
    }

    /**
     * Never returns null, so the login callback can always place it in its argument list; the
     * value stays empty until getRecord has replied.
     */
    public String getmRecordNumber() {
        return mRecordNumber == null ? "" : mRecordNumber;
    }

    public String getmRecordNumberUrl() {
        return mRecordNumberUrl == null ? "" : mRecordNumberUrl;
    }

    /**
     * Registered with the SDK through doLogin and replies to the page under its stored callback
     * name; it reads the shared INSTANCE, so getInstance must already have run before any of these
     * callbacks fire.
     */
    @ValroVanJavascriptCallback
    public static class GameOnUserListener extends CallJsHandler implements CallbackHandler.OnUserListener{
        @Override
        public void onLoginSuccess(String uid, String ukey,String phone) {
            // The page receives eight strings by position: uid, ukey, phone, two empty strings,
            // "0", then the record number and its URL, which are empty if getRecord has not
            // replied yet.
            postCallback(0, uid, ukey, phone, "", "", "0", INSTANCE.getmRecordNumber() , INSTANCE.getmRecordNumberUrl());
        }

        @Override
        public void onLoginFailure(int code, String reason) {
            // The SDK's failure code and reason go to the page unchanged.
            postCallback(code, reason);
        }

        @Override
        public void onLogout() {
            Log.d(TAG,"onLogout");
            // Logout reloads the view attached through setupWebview; if setupWebview was never
            // called, mBaseGameView is null and refresh cannot run.
            INSTANCE.reload(mBaseGameView);
        }
    }

    /**
     * On success only code 0 reaches the page; no field of PayResult is sent.
     */
    @ValroVanJavascriptCallback
    public static class GameOnChargeListener extends CallJsHandler implements CallbackHandler.OnChargeListener{
        @Override
        public void onSuccess(PayResult payResult) {
            postCallback(0);
        }

        @Override
        public void onFailure(int code, String reason) {
            postCallback(code, reason);
        }
    }

    public void init(final GameInitListener initListener) {
        // Both files load into the same Properties object, so a key in ln_version.properties
        // overrides the same key from channel.properties, since it loads second.
        Properties conf = new Properties();
        // Any failure is only printed and the SDK is still initialised. If channel.properties
        // cannot be opened, ln_version.properties is not read either, and every key falls back to
        // an empty string.
        try {
            InputStream assets = mActivity.getAssets().open("channel.properties");
            conf.load(assets);
            assets.close();
            assets = mActivity.getAssets().open("ln_version.properties");
            conf.load(assets);
            assets.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String lnAppId = conf.getProperty("ln_appid", "");
        String lnAppKey = conf.getProperty("ln_appkey", "");
        String baseUrl = conf.getProperty("base_url", "");

        AppInfo appInfo = new AppInfo();
        appInfo.setAppId(lnAppId);
        appInfo.setAppSeceret(lnAppKey);
        mValroVanSdk.valroVanInit(mActivity, appInfo, new CallbackHandler.OnInitListener() {
            @Override
            public void onSuccess() {
                // The listener may be null; the getRecord request below is still made.
                if (initListener != null){
                    // The game URL is built by UrlParser from the activity.
                    initListener.onSuccess(UrlParser.parse(mActivity));
                }
                // Runs after the listener has been told; the reply arrives through the compat
                // listener set in onCreate and fills mRecordNumber and mRecordNumberUrl.
                mValroVanSdk.valroVanInvokeMethod(mActivity,"getRecord",null);
            }

            @Override
            public void onFailure(int code, String message) {
                if (initListener != null){
                    initListener.onFailed();
                }
            }
        });
    }

    @ValroVanJavascriptInterface
    public void doLogin(CallbackHandler.OnUserListener onUserListener){
        // The listener is registered globally before login starts, so the SDK's result reaches it;
        // a later doLogin replaces it.
        CallbackHandler.setOnUserListener(onUserListener);
        mValroVanSdk.valroVanLogin(mActivity);
    }

    @ValroVanJavascriptInterface
    public void doPay(String extra, String productName, String price, String role_id, String role_name, String category_id, String category_name, CallbackHandler.OnChargeListener onChargeListener) {
        // price must be a whole number in text form: "600" parses, while "6.00" or an empty string
        // throws NumberFormatException before the SDK is called. In this overload extra takes the
        // leading slot and category_name follows the true flag.
        mValroVanSdk.valroVanCharge(mActivity, extra, productName, Long.parseLong(price), role_id, role_name, category_id, true, category_name, "", onChargeListener);
    }

    @ValroVanJavascriptInterface
    public void doPayByFlag(String price_flag, String productName, String price, String role_id, String role_name, String category_id, String category_name, String extra, CallbackHandler.OnChargeListener onChargeListener) {
        // The argument order differs from doPay. Here extra comes before category_name, with
        // price_flag in the leading slot. Keep the positions as they are. price has
        // the same whole-number rule as in doPay.
        mValroVanSdk.valroVanCharge(mActivity, price_flag, productName, Long.parseLong(price), role_id, role_name, category_id, true, extra, category_name, "", onChargeListener);
    }

    /**
     * Like the other named invocations below, this passes its argument to the SDK's generic
     * invoke; onCreate's reply handler does not act on this method name, so nothing returns to the
     * page.
     */
    @ValroVanJavascriptInterface
    public void reportEvent(String eventName) {
        mValroVanSdk.valroVanInvokeMethod(mActivity, "reportEvent", eventName);
    }

    @ValroVanJavascriptInterface
    public void logout() {
        mValroVanSdk.valroVanLogout(mActivity);
    }

    @ValroVanJavascriptInterface
    public void showCsjVideo(OpenCsjVideoListener openCsjVideoListener){
        // Stored before the invoke, so the reply handler can find the listener when showVideo
        // answers.
        mOpenCsjVideoListener = openCsjVideoListener;
        mValroVanSdk.valroVanInvokeMethod(mActivity,"showVideo",null);
    }

    @ValroVanJavascriptInterface
    public void cert() {
        mValroVanSdk.valroVanInvokeMethod(mActivity, "gameCert", "");
    }

    @ValroVanJavascriptInterface
    public void gameLoadReportEvent(String eventName) {
        mValroVanSdk.valroVanInvokeMethod(mActivity, "gameLoadReportEvent", eventName);
    }

    @ValroVanJavascriptInterface
    public void clientEvent(String eventName) {
        mValroVanSdk.valroVanInvokeMethod(mActivity, "clientEvent", eventName);
    }

    @ValroVanJavascriptInterface
    public void finishServer() {
        mValroVanSdk.valroVanInvokeMethod(mActivity, "finishServer", "");
    }

    @ValroVanJavascriptInterface
    public void enterGame() {
        mValroVanSdk.valroVanInvokeMethod(mActivity, "enterGame", "");
    }

    @ValroVanJavascriptInterface
    public void initialize() {
        mValroVanSdk.valroVanInvokeMethod(mActivity, "initialize", "");
    }

    @ValroVanJavascriptInterface
    public void selectServer() {
        mValroVanSdk.valroVanInvokeMethod(mActivity, "selectServer", "");
    }

    @ValroVanJavascriptInterface
    public void createPage() {
        // The SDK method name string is passed exactly as written and must match the name the SDK
        // expects.
        mValroVanSdk.valroVanInvokeMethod(mActivity, "roleCeatePage", "");
    }

    /**
     * 获取 设备的唯一 标识
     */
    @ValroVanJavascriptInterface
    public void getDeviceUUid(GetUuidListener getUuidListener){
        // Stored before the invoke for the same reason as in showCsjVideo; the reply's
        // ln_union_uid is passed to this listener.
        mGetUuidListener = getUuidListener;
        mValroVanSdk.valroVanInvokeMethod(mActivity, "getLnUnionUid", null);
    }

    @ValroVanJavascriptInterface
    public void clearCacheReport(){
        mValroVanSdk.valroVanInvokeMethod(mActivity, "clearCacheReport", null);
    }

    /**
     * 打开网页
     */
    @ValroVanJavascriptInterface
    public void openBrowser(final String url){
        // Starting the activity is posted to the UI thread; this method returns to the page at
        // once and sends no result back.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // The browsable category limits the match to activities that accept links opened
                // from a browser.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                try {
                    // If no activity can handle the link, the exception is only printed.
                    mActivity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @ValroVanJavascriptInterface
    public void sendGameZoneId(String gameZoneId){
        // Wraps the id in one JSON object, so "1001" is sent as {"game_zone_id":"1001"}.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("game_zone_id",gameZoneId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mValroVanSdk.valroVanInvokeMethod(mActivity, "sendGameZoneId", jsonObject.toString());
    }

    /**
     * type : 1 创建角色 2升级 3进入游戏
     * {"event":"create_role","data":[{"role_id":"000121","role_name":"木吒","server_id":"10000","server_name":"超级大本营","level":"50","power":"5000000"}]}
     */
    @ValroVanJavascriptInterface
    public void setRoleData(String type, String server_id, String server_name, String role_id, String role_name, String level, String vip_level, String power) {
        // The bean gets every argument except power, which goes only into the JSON event below.
        GameRoleBean gameRoleBean = new GameRoleBean();
        gameRoleBean.setType(type);
        gameRoleBean.setServer_id(server_id);
        gameRoleBean.setServer_name(server_name);
        gameRoleBean.setRoleid(role_id);
        gameRoleBean.setRolename(role_name);
        gameRoleBean.setLevel(level);
        gameRoleBean.setVip(vip_level);
        mValroVanSdk.setRoleData(mActivity,gameRoleBean);

        JSONObject jsonObject = new JSONObject();
        try {
            // The type sets the event name: "1" gives create_role, "2" gives level_up and "3"
            // gives enter_game. Any other value leaves out the event key, but the data is still
            // sent. A null type throws NullPointerException here, which the JSONException catch
            // does not handle.
            if (type.equals("1")){
                jsonObject.put("event","create_role");
            }
            else if (type.equals("2")){
                jsonObject.put("event","level_up");
            }
            else if (type.equals("3")){
                jsonObject.put("event","enter_game");
            }

            JSONObject jsonObjectData = new JSONObject();
            jsonObjectData.put("role_id",role_id);
            jsonObjectData.put("role_name",role_name);
            jsonObjectData.put("server_id",server_id);
            jsonObjectData.put("server_name",server_name);
            jsonObjectData.put("level",level);
            jsonObjectData.put("power",power);

            // Here data is an array holding one object, while nirvana and mainTask put a plain
            // object under data.
            JSONArray jsonArrayData = new JSONArray();
            jsonArrayData.put(jsonObjectData);
            jsonObject.put("data",jsonArrayData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent through the same clientEvent channel as the clientEvent method, so the SDK sees it
        // as a client event.
        mValroVanSdk.valroVanInvokeMethod(mActivity, "clientEvent", jsonObject.toString());
    }

    @ValroVanJavascriptInterface
    public void nirvana(String role_id, String role_name,String server_id,String server_name, String level, String power,String progress) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event","nirvana");
            JSONObject jsonObjectData = new JSONObject();
            jsonObjectData.put("role_id",role_id);
            jsonObjectData.put("role_name",role_name);
            jsonObjectData.put("server_id",server_id);
            jsonObjectData.put("server_name",server_name);
            jsonObjectData.put("level",level);
            jsonObjectData.put("power",power);
            jsonObjectData.put("progress",progress);
            // Data is a single object, not an array as in setRoleData.
            jsonObject.put("data",jsonObjectData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mValroVanSdk.valroVanInvokeMethod(mActivity, "clientEvent", jsonObject.toString());
    }

    @ValroVanJavascriptInterface
    public void mainTask(String role_id, String role_name,String server_id,String server_name, String level, String power,String mainTask) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event","main_task");
            JSONObject jsonObjectData = new JSONObject();
            jsonObjectData.put("role_id",role_id);
            jsonObjectData.put("role_name",role_name);
            jsonObjectData.put("server_id",server_id);
            jsonObjectData.put("server_name",server_name);
            jsonObjectData.put("level",level);
            jsonObjectData.put("power",power);
            jsonObjectData.put("main_task",mainTask);
            jsonObject.put("data",jsonObjectData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mValroVanSdk.valroVanInvokeMethod(mActivity, "clientEvent", jsonObject.toString());
    }


    ///////////////////具体方法///////////////////////////
    public void onCreate() {
        // The SDK's own onCreate runs before the reply listener is installed; replies to the named
        // invocations above are handled only after this call.
        mValroVanSdk.onCreate(mActivity);
        // All async SDK replies for valroVanInvokeMethod arrive here as JSON of the form
        // {"methodName":..., "data":{...}}. Every key read below is required. A missing key
        // throws, and that reply is dropped after being logged.
        CallbackHandler.setCompatListener(new CallbackHandler.ValroVanCompatListener() {
            @Override
            public Object callback(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // Each branch below compares methodName on its own; at most one of them
                    // matches, and any other name is ignored.
                    String methodName = jsonObject.getString("methodName");
                    if (methodName.equals("getRecord")){
                        JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                        String record_number = jsonObjectData.getString("record_number");
                        String record_number_url = jsonObjectData.getString("record_number_url");
                        // These fields are assigned only after both keys have been read, so a
                        // reply missing either key leaves the previous values in place.
                        mRecordNumber = record_number;
                        mRecordNumberUrl = record_number_url;
                    }
                    if (methodName.equals("showVideo")){
                        JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                        boolean isRewardValid = jsonObjectData.getBoolean("isRewardValid");
                        Log.d(TAG, "setCompatListener.showCsjVideo:isRewardValid" + isRewardValid);
                        if (mOpenCsjVideoListener != null){
                            Log.d(TAG,"mOpenCsjVideoListener.callback");
                            // The page callback is posted to the activity's UI thread.
                            // isRewardValid can be captured because it is never reassigned.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mOpenCsjVideoListener.callback(isRewardValid);
                                }
                            });
                        }
                    }
                    if (methodName.equals("getLnUnionUid")){
                        JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                        String ln_union_uid = jsonObjectData.getString("ln_union_uid");
                        // ln_fusion_appid is read but not passed on; getString still requires the
                        // key, so a reply without it is dropped before the uuid reaches the page.
                        String ln_fusion_appid = jsonObjectData.getString("ln_fusion_appid");
                        Log.d(TAG, "setCompatListener.getLnUnionUid:ln_union_uid" + ln_union_uid);
                        if (mGetUuidListener != null){
                            Log.d(TAG,"mGetUuidListener.callback");
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mGetUuidListener.callback(ln_union_uid);
                                }
                            });
                        }
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }

                // Returns null for every method name, whether or not it was handled.
                return null;
            }
        });
    }

    /**
     * This method and those after it, up to onConfigurationChanged, pass the matching activity
     * event to the SDK, adding the stored activity where the SDK method takes one.
     */
    public void onStart() {
        mValroVanSdk.onStart(mActivity);
    }

    public void onRestart() {
        mValroVanSdk.onRestart(mActivity);
    }

    public void onResume() {
        mValroVanSdk.onResume(mActivity);
    }

    public void onPause() {
        mValroVanSdk.onPause(mActivity);
    }

    public void onStop() {
        mValroVanSdk.onStop(mActivity);
    }

    public void onDestroy() {
        mValroVanSdk.onDestroy(mActivity);
    }

    public void onNewIntent(Intent intent) {
        mValroVanSdk.onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mValroVanSdk.onActivityResult(requestCode, resultCode, data);
    }

    public void onSaveInstanceState(Bundle outState) {
        mValroVanSdk.onSaveInstanceState(outState);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        mValroVanSdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    public void onConfigurationChanged(Configuration newConfig) {
        mValroVanSdk.onConfigurationChanged(newConfig);
    }

    /**
     * Used by the logout callback; the view is passed in, not taken from the adapter, so any
     * attached view can be refreshed.
     */
    public void reload(BaseGameView baseGameView) {
        baseGameView.refresh();
    }
}
