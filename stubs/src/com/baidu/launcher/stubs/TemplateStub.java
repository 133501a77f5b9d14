package com.baidu.launcher.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stands in for the free-home template server (templates.example, the template_url setting):
 * GET {base}/NAME.png serves the template background NAME.png of stubs/data/templates,
 * 404 for any other name.
 */
public class TemplateStub {
    private final HttpServer server;
    private final File data;

    private TemplateStub(File data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static TemplateStub start(File data) throws IOException {
        return new TemplateStub(data);
    }

    /** The base URL to give the code, e.g. http://127.0.0.1:PORT/freehome */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/freehome";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        File f = new File(data, new File(path).getName());
        boolean found = path.startsWith("/freehome/") && path.endsWith(".png") && f.isFile();
        UpdateStub.send(ex, found ? 200 : 404, found ? Files.readAllBytes(f.toPath()) : new byte[0]);
    }
}
