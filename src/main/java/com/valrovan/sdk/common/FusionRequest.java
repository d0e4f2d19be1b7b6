/*
 * post reports onStart on the calling thread, runs the HTTP POST on a new thread and delivers
 * exactly one of onError or onComplete on the Activity's UI thread. request sends the JSON body as
 * UTF-8 and returns the whole reply as a string. Any thrown exception, whether from the
 * connection, an HTTP error status or unparsable JSON, becomes CODE_NETWORK_ERROR; a reply with a
 * non-zero code becomes an error carrying that code and msg.
 */
package com.valrovan.sdk.common;

import android.app.Activity;

import com.valrovan.sdk.common.core.base.config.ConfigWrapper;
import com.valrovan.sdk.exception.ValroVanFusionException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * 融合服务器请求：POST JSON到 ln_fusion_url + api，在子线程执行，结果回到Activity的UI线程。
 * 服务器回复 {"code":0,"msg":..,"data":{..}}，code非0为失败
 */
public class FusionRequest {

    /** 无应答或应答无法解析 */
    public static final int CODE_NETWORK_ERROR = -204;

    public static void post(final Activity activity, final String api, final JSONObject body, final IResponse<JSONObject> response) {
        response.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject data = null;
                ValroVanFusionException error = null;
                try {
                    // The URL is plain concatenation: a base ending in "/api/" plus "login" gives
                    // ".../api/login", and no separator is inserted between them.
                    JSONObject reply = new JSONObject(request(ConfigWrapper.getInstance().getProperty("ln_fusion_url") + api, body.toString()));
                    // getInt throws when code is missing, which leads to the network-error branch.
                    int code = reply.getInt("code");
                    if (code == 0) {
                        data = reply.optJSONObject("data");
                        // A success without a data object still completes with an empty
                        // JSONObject, never null.
                        if (data == null) {
                            data = new JSONObject();
                        }
                    } else {
                        error = new ValroVanFusionException(code, reply.optString("msg"));
                    }
                } catch (Exception e) {
                    error = new ValroVanFusionException(CODE_NETWORK_ERROR, "融合服务器请求失败:" + e.getMessage());
                }
                // Copied into finals because the UI-thread Runnable can only capture effectively
                // final locals.
                final JSONObject resultData = data;
                final ValroVanFusionException resultError = error;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (resultError != null) {
                            response.onError(resultError);
                        } else {
                            response.onComplete(resultData);
                        }
                    }
                });
            }
        }).start();
    }

    private static String request(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Connect timeout is 5 s and read timeout 10 s; when either expires an exception is
            // thrown and becomes CODE_NETWORK_ERROR.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
            // getInputStream throws for HTTP error statuses, so only successful response bodies
            // are read.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] bytes = new byte[4096];
            int len;
            while ((len = in.read(bytes)) != -1) {
                buffer.write(bytes, 0, len);
            }
            in.close();
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // Disconnect runs even when writing or reading throws.
            connection.disconnect();
        }
    }
}
