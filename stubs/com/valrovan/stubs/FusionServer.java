// Stand-in for the fusion server (the maker's game server behind the SDK): a small HTTP server on 127.0.0.1 answering login, order, record and event from their input.
package com.valrovan.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class FusionServer {

    private static final int RATIO = 10;

    private static final List<String[]> sEvents = new ArrayList<>();
    private static final AtomicLong sOrderSeq = new AtomicLong();

    private static HttpServer sServer;
    private static ExecutorService sExecutor;
    private static String sBaseUrl;
    private static String sBasePath;

    /**
     * Starts the server on 127.0.0.1 at the port baseUrl names; does nothing when it runs already.
     */
    public static synchronized void start(String baseUrl) {
        if (sServer != null) {
            return;
        }
        sBaseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        URI uri = URI.create(sBaseUrl);
        int port = uri.getPort() == -1 ? 80 : uri.getPort();
        sBasePath = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
        try {
            HttpServer server = HttpServer.create(
                    new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            server.createContext("/", new Handler());
            sExecutor = Executors.newFixedThreadPool(2);
            server.setExecutor(sExecutor);
            server.start();
            sServer = server;
        } catch (IOException e) {
            if (sExecutor != null) {
                sExecutor.shutdownNow();
                sExecutor = null;
            }
            throw new UncheckedIOException(e);
        }
    }

    public static synchronized void stop() {
        if (sServer == null) {
            return;
        }
        sServer.stop(0);
        sServer = null;
        sExecutor.shutdownNow();
        sExecutor = null;
    }

    /**
     * Every event call's {method, param} in arrival order (a copy).
     */
    public static List<String[]> events() {
        synchronized (sEvents) {
            return new ArrayList<>(sEvents);
        }
    }

    public static void clearEvents() {
        synchronized (sEvents) {
            sEvents.clear();
        }
    }

    private static class Handler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            JSONObject reply;
            try {
                String path = exchange.getRequestURI().getPath();
                String api = path.startsWith(sBasePath) ? path.substring(sBasePath.length()) : path;
                String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                reply = answer(api, new JSONObject(text));
            } catch (JSONException e) {
                reply = error(400, "bad request: " + e.getMessage());
            }
            byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static JSONObject answer(String api, JSONObject body) throws JSONException {
        String appId = body.optString("app_id");
        switch (api) {
            case "login":
                return login(appId, body);
            case "order":
                return order(appId, body);
            case "record":
                return ok(new JSONObject()
                        .put("record_number", "ICP-" + appId)
                        .put("record_number_url", sBaseUrl + "record/" + appId));
            case "event":
                synchronized (sEvents) {
                    sEvents.add(new String[]{body.optString("method"), body.optString("param")});
                }
                return ok(new JSONObject());
            default:
                return error(404, "unknown api " + api);
        }
    }

    private static JSONObject login(String appId, JSONObject body) throws JSONException {
        for (String field : new String[]{"uid", "account", "token"}) {
            if (body.optString(field).isEmpty()) {
                return error(1001, "missing " + field);
            }
        }
        String uid = body.optString("uid");
        return ok(new JSONObject()
                .put("account", body.optString("account"))
                .put("union_uid", appId + "_" + uid)
                .put("login_token", sha1Hex(appId + ":" + uid + ":" + body.optString("token"))));
    }

    private static JSONObject order(String appId, JSONObject body) throws JSONException {
        String goodName = body.optString("cp_goodName");
        if (goodName.isEmpty()) {
            return error(1002, "missing cp_goodName");
        }
        long amount = body.optLong("cp_amount", 0);
        if (amount <= 0) {
            return error(1002, "bad cp_amount");
        }
        String orderId = appId + "_" + System.currentTimeMillis() + "_" + sOrderSeq.incrementAndGet();
        return ok(new JSONObject()
                .put("order_id", orderId)
                .put("cp_amount", amount)
                .put("gold", amount * RATIO / 100)
                .put("ratio", RATIO)
                .put("cp_goodName", goodName)
                .put("cp_roleName", body.optString("cp_roleName"))
                .put("cp_serverNo", body.optString("cp_serverNo")));
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("code", 0).put("msg", "ok").put("data", data);
    }

    private static JSONObject error(int code, String msg) {
        try {
            return new JSONObject().put("code", code).put("msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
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
