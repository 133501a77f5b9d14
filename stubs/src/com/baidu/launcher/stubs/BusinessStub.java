package com.baidu.launcher.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stands in for the business (recommendation) server (the business_url setting). A POST of
 * {cuid, strategyId} is answered from stubs/data/business: the strategy with the highest number
 * in strategies/ (N.json), as {strategyId, start, end, timer, app[], widget[], folder[], store[]}
 * with the strategy id on every item and icon/apk names made into URLs; a device that already has
 * it gets only {strategyId}. GET /icons/FILE and /apk/FILE serve the pictures and packages.
 */
public class BusinessStub {
    private final HttpServer server;
    private final File data;

    private BusinessStub(File data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static BusinessStub start(File data) throws IOException {
        return new BusinessStub(data);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Sets the strategy id on the items and makes their files URLs, folders' apps included. */
    private void items(JSONObject strategy, String key, long id) throws Exception {
        JSONArray items = strategy.optJSONArray(key);
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i).put("strategyId", id);
            if (item.has("icon")) {
                item.put("icon", baseUrl() + "/icons/" + item.getString("icon"));
            }
            if (item.has("apk")) {
                item.put("apk", baseUrl() + "/apk/" + item.getString("apk"));
            }
            if (item.has("appList")) {
                items(item, "appList", id);
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/icons/") || path.startsWith("/apk/")) {
                File f = new File(data, path.substring(1));
                UpdateStub.send(ex, f.isFile() ? 200 : 404, f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0]);
                return;
            }
            JSONObject request = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (request.optString("cuid").isEmpty()) {
                UpdateStub.send(ex, 400, new byte[0]);
                return;
            }
            long newest = -1;
            File[] files = new File(data, "strategies").listFiles((d, n) -> n.matches("\\d+\\.json"));
            for (File f : files == null ? new File[0] : files) {
                newest = Math.max(newest, Long.parseLong(f.getName().replace(".json", "")));
            }
            JSONObject reply = new JSONObject().put("strategyId", newest);
            if (newest > 0 && request.optLong("strategyId", -1) != newest) {
                reply = new JSONObject(Files.readString(new File(data, "strategies/" + newest + ".json").toPath()))
                        .put("strategyId", newest);
                for (String key : new String[]{"app", "widget", "folder", "store"}) {
                    items(reply, key, newest);
                }
            }
            UpdateStub.send(ex, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            UpdateStub.send(ex, 400, new byte[0]);
        }
    }
}
