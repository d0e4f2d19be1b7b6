package com.valrovan.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.valrovan.TestSupport;
import com.valrovan.h5frame.MainActivity;
import com.valrovan.h5frame.jsbridge.logic.SdkApiAdapter;
import com.valrovan.h5frame.jsbridge.reactive.WebViewJavaScriptFunctionImpl;
import com.valrovan.h5frame.view.SysGameView;
import com.valrovan.sdk.common.ThridPartyPlatform;
import com.valrovan.sdk.common.core.base.config.ConfigWrapper;
import com.valrovan.sdk.open.ValroVanSdk;
import com.valrovan.stubs.FusionServer;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

/** Plays the game page: launches MainActivity, calls the JS bridge and reads the callbacks it loads. */
final class GamePage {

    private static final String CALLBACK_PREFIX = "javascript:valrovanH5Sdk.callback(";

    final MainActivity activity;
    final WebView webView;
    /** The game URL the shell loaded first. */
    final String gameUrl;
    private int calls;

    private GamePage(MainActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
        this.gameUrl = lastUrl();
    }

    /** Launches the shell, waits for the game view and for the record reply that init asks for. */
    static GamePage launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        TestSupport.waitFor("the game view",
                () -> content.getChildCount() > 0 && content.getChildAt(0) instanceof SysGameView);
        GamePage page = new GamePage(activity, (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0));
        assertTrue(page.gameUrl, page.gameUrl.startsWith("http"));
        TestSupport.waitFor("the record reply",
                () -> !SdkApiAdapter.getInstance(activity).getmRecordNumber().isEmpty());
        return page;
    }

    static String fusionUrl() {
        return ConfigWrapper.getInstance().getProperty("ln_fusion_url");
    }

    String lastUrl() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** Sends a raw request as the page does. */
    void sendJson(String json) {
        ((WebViewJavaScriptFunctionImpl) shadowOf(webView).getJavascriptInterface("valrovanJS")).onNativeMethods(json);
    }

    /** Sends funcName with params and a fresh callback name; returns that name. */
    String send(String funcName, String... params) {
        String callback = "cb" + (++calls);
        try {
            sendJson(new JSONObject().put("funcName", funcName).put("params", new JSONArray(params))
                    .put("callbackFunc", callback).toString());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return callback;
    }

    /** Sends and waits for the answer: {status, funcName, params}. */
    JSONObject call(String funcName, String... params) {
        String before = lastUrl();
        return awaitCallback(send(funcName, params), before);
    }

    /** Waits until a new callback for the given name is loaded into the web view, and parses it. */
    JSONObject awaitCallback(String callback, String before) {
        String key = "\"funcName\":\"" + callback + "\"";
        TestSupport.waitFor("callback " + callback, () -> {
            String url = lastUrl();
            return url != null && !url.equals(before) && url.contains(key);
        });
        String url = lastUrl();
        assertTrue(url, url.startsWith(CALLBACK_PREFIX) && url.endsWith(");"));
        try {
            return new JSONObject(url.substring(CALLBACK_PREFIX.length(), url.length() - 2));
        } catch (Exception e) {
            throw new AssertionError(url, e);
        }
    }

    static String[] params(JSONObject callback) {
        JSONArray array = callback.optJSONArray("params");
        String[] params = new String[array == null ? 0 : array.length()];
        for (int i = 0; i < params.length; i++) {
            params[i] = array.optString(i);
        }
        return params;
    }

    /** Waits for the count-th event at the fusion stand-in and returns it as {method, param}. */
    static String[] awaitEvent(int count) {
        TestSupport.waitFor("event " + count, () -> FusionServer.events().size() >= count);
        List<String[]> events = FusionServer.events();
        return events.get(count - 1);
    }

    /** The channel platform ValroVanSdk created at init. */
    ThridPartyPlatform platform() {
        try {
            Field field = ValroVanSdk.class.getDeclaredField("mPlatform");
            field.setAccessible(true);
            return (ThridPartyPlatform) field.get(ValroVanSdk.getInstance(activity));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
