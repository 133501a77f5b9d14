package com.baidu.launcher.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stands in for the app-store download host (apps.example, the app_store_url setting of the app
 * drawer's market button): GET /store/FILE serves FILE of stubs/data/appstore, 404 for anything else.
 */
public class AppStoreStub {
    private final HttpServer server;
    private final File data;

    private AppStoreStub(File data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static AppStoreStub start(File data) throws IOException {
        return new AppStoreStub(data);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        File f = new File(data, new File(path).getName());
        boolean found = path.startsWith("/store/") && f.isFile();
        UpdateStub.send(ex, found ? 200 : 404, found ? Files.readAllBytes(f.toPath()) : new byte[0]);
    }
}
