package com.baidu.launcher.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Stands in for the launcher's update server (the update_url setting). A POST of the launcher's
 * {versioncode, versionname, ...} is answered from stubs/data/update: when releases.txt holds a
 * higher version code, {app_name, market[] (markets.txt), url, version_name} of the newest one;
 * otherwise {app_name, version_name} with the version that was sent. GET /apk/FILE serves the
 * packages of apk/, 256 bytes at a time as a slow network would. The other version's updater
 * (launcher2.UpdateService) asks the same host for /platform-rom/launcher_config.ini, answered
 * "version=NAME" of the newest release, and /platform-rom/Launcher_NAME.apk, release NAME's package.
 */
public class UpdateStub {
    private final HttpServer server;
    private final File data;

    private UpdateStub(File data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static UpdateStub start(File data) throws IOException {
        return new UpdateStub(data);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private List<String> lines(String name) throws IOException {
        List<String> lines = Files.readAllLines(new File(data, name).toPath());
        lines.removeIf(l -> l.trim().isEmpty() || l.startsWith("#"));
        return lines;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/platform-rom/")) {
                platformRom(ex, path.substring("/platform-rom/".length()));
                return;
            }
            if (path.startsWith("/apk/")) {
                File f = new File(data, "apk/" + new File(path).getName());
                if (!f.isFile()) {
                    send(ex, 404, new byte[0]);
                    return;
                }
                byte[] body = Files.readAllBytes(f.toPath());
                ex.sendResponseHeaders(200, body.length);
                try (OutputStream os = ex.getResponseBody()) {
                    for (int i = 0; i < body.length; i += 256) {
                        os.write(body, i, Math.min(256, body.length - i));
                        os.flush();
                        Thread.sleep(60);
                    }
                }
                return;
            }
            JSONObject request = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            int code = request.getInt("versioncode");
            String[] newest = null;
            for (String line : lines("releases.txt")) {
                String[] r = line.trim().split("\\s+");
                if (newest == null || Integer.parseInt(r[0]) > Integer.parseInt(newest[0])) {
                    newest = r;
                }
            }
            JSONObject reply = new JSONObject().put("app_name", "Launcher");
            if (newest != null && Integer.parseInt(newest[0]) > code) {
                reply.put("version_name", newest[1]).put("url", baseUrl() + "/apk/" + newest[2])
                        .put("market", new JSONArray(lines("markets.txt")));
            } else {
                reply.put("version_name", request.getString("versionname"));
            }
            send(ex, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(ex, 400, new byte[0]);
        }
    }

    private void platformRom(HttpExchange ex, String name) throws IOException {
        String[] newest = null;
        for (String line : lines("releases.txt")) {
            String[] r = line.trim().split("\\s+");
            if (name.equals("Launcher_" + r[1] + ".apk")) {
                send(ex, 200, Files.readAllBytes(new File(data, "apk/" + r[2]).toPath()));
                return;
            }
            if (newest == null || Integer.parseInt(r[0]) > Integer.parseInt(newest[0])) {
                newest = r;
            }
        }
        if (name.equals("launcher_config.ini") && newest != null) {
            send(ex, 200, ("version=" + newest[1] + "\n").getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 404, new byte[0]);
        }
    }

    static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
