package com.baidu.launcher.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the feedback server (the feedback_url setting). A POSTed feedback form (JSON with
 * at least content and pname) is kept, in order, and answered {status: 0, id} with its number;
 * a form without them gets 400. {@link #received} hands the kept forms to the tests.
 */
public class FeedbackStub {
    private final HttpServer server;
    private final List<JSONObject> received = new ArrayList<>();

    private FeedbackStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static FeedbackStub start() throws IOException {
        return new FeedbackStub();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<JSONObject> received() {
        return new ArrayList<>(received);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            JSONObject form = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (form.optString("content").isEmpty() || form.optString("pname").isEmpty()) {
                UpdateStub.send(ex, 400, new byte[0]);
                return;
            }
            int id;
            synchronized (this) {
                received.add(form);
                id = received.size();
            }
            UpdateStub.send(ex, 200, new JSONObject().put("status", 0).put("id", id).toString()
                    .getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            UpdateStub.send(ex, 400, new byte[0]);
        }
    }
}
