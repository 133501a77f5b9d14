package com.baidu.launcher.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Stands in for the theme and wallpaper store (the theme screens' ThemePaths base URL). Serves,
 * from the files under stubs/data/themestore:
 * <ul>
 * <li>/api/themes?page=&size= : the themes in themes/ (sorted by name; tid = place + 1), a page of them;</li>
 * <li>/api/preview?tid= : the preview pictures of that theme file's "preview/" entries;</li>
 * <li>/previews/TID/PIC, /small/TID/240/400/cover, /packages/FILE : the pictures and theme files;</li>
 * <li>/api/wallpapers?category=&page=&size= : a page of wallpapers/CATEGORY/, and /wallpapers/CATEGORY/FILE.</li>
 * </ul>
 */
public class ThemeStoreStub {
    private final HttpServer server;
    private final File data;

    private ThemeStoreStub(File data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static ThemeStoreStub start(File data) throws IOException {
        return new ThemeStoreStub(data);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private File[] list(String dir) {
        File[] files = new File(data, dir).listFiles(File::isFile);
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    private static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
        return q;
    }

    private static String str(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String md5(byte[] b) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(b)) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static ArrayList<String> previews(File theme) throws IOException {
        ArrayList<String> pics = new ArrayList<>();
        try (ZipFile zip = new ZipFile(theme)) {
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
                String name = e.nextElement().getName();
                if (name.startsWith("preview/") && name.length() > 8) {
                    pics.add(name.substring(8));
                }
            }
        }
        pics.sort(null);
        return pics;
    }

    private static byte[] entry(File theme, String name) throws IOException {
        try (ZipFile zip = new ZipFile(theme)) {
            ZipEntry e = zip.getEntry(name);
            if (e == null) {
                return null;
            }
            InputStream in = zip.getInputStream(e);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    /** The "items" of a page (from 1) of all, with "total". */
    private static String page(Map<String, String> q, ArrayList<String> all) {
        int page = Integer.parseInt(q.getOrDefault("page", "1"));
        int size = Integer.parseInt(q.getOrDefault("size", "10"));
        int from = Math.min(all.size(), (page - 1) * size);
        int to = Math.min(all.size(), from + size);
        return "{\"status\":{\"code\":0,\"msg\":\"\"},\"total\":" + all.size() + ",\"items\":["
                + String.join(",", all.subList(from, to)) + "]}";
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String[] p = path.split("/");
            Map<String, String> q = query(ex);
            File[] themes = list("themes");
            if (path.equals("/api/themes")) {
                ArrayList<String> all = new ArrayList<>();
                for (int i = 0; i < themes.length; i++) {
                    String name = themes[i].getName();
                    all.add("{\"tid\":" + (i + 1) + ",\"title\":" + str(name.substring(0, name.lastIndexOf('.')))
                            + ",\"md5\":" + str(md5(Files.readAllBytes(themes[i].toPath()))) + ",\"dldnum\":" + (i * 7)
                            + ",\"pkg_url\":" + str("packages/" + name) + ",\"cover_url\":" + str("cover")
                            + ",\"version\":\"1.0\",\"author\":\"store\",\"filename\":" + str(name)
                            + ",\"size\":" + themes[i].length() + ",\"updtime\":" + str(String.valueOf(themes[i].lastModified()))
                            + "}");
                }
                send(ex, 200, page(q, all).getBytes("UTF-8"), "application/json");
            } else if (path.equals("/api/preview")) {
                int tid = Integer.parseInt(q.get("tid"));
                if (tid < 1 || tid > themes.length) {
                    send(ex, 200, "{\"status\":{\"code\":1,\"msg\":\"no such theme\"},\"items\":[]}".getBytes("UTF-8"),
                            "application/json");
                    return;
                }
                ArrayList<String> pics = new ArrayList<>();
                for (String pic : previews(themes[tid - 1])) {
                    pics.add(str(pic));
                }
                send(ex, 200, ("{\"status\":{\"code\":0},\"items\":[{\"url\":" + str("previews/" + tid) + ",\"pics\":["
                        + String.join(",", pics) + "],\"contents\":[]}]}").getBytes("UTF-8"), "application/json");
            } else if (path.startsWith("/previews/") && p.length == 4) {
                send(ex, 200, entry(themes[Integer.parseInt(p[2]) - 1], "preview/" + p[3]), "image/png");
            } else if (path.startsWith("/small/") && p.length >= 3) {
                File theme = themes[Integer.parseInt(p[2]) - 1];
                send(ex, 200, entry(theme, "preview/" + previews(theme).get(0)), "image/png");
            } else if (path.startsWith("/packages/") && p.length == 3) {
                sendSlowly(ex, Files.readAllBytes(new File(data, "themes/" + p[2]).toPath()));
            } else if (path.equals("/api/wallpapers")) {
                String category = q.getOrDefault("category", "");
                ArrayList<String> all = new ArrayList<>();
                for (File f : list("wallpapers/" + category)) {
                    String name = f.getName();
                    String url = baseUrl() + "/wallpapers/" + category + "/" + name;
                    all.add("{\"title\":" + str(name.substring(0, name.lastIndexOf('.'))) + ",\"imageUrl\":" + str(url)
                            + ",\"thumbUrl\":" + str(url + "?h=160&w=100") + ",\"duration\":0,\"size\":"
                            + Math.max(1, f.length() / 1024) + ",\"name\":" + str(category + "_" + name) + "}");
                }
                send(ex, 200, page(q, all).getBytes("UTF-8"), "application/json");
            } else if (path.startsWith("/wallpapers/") && p.length == 4) {
                send(ex, 200, Files.readAllBytes(new File(data, "wallpapers/" + p[2] + "/" + p[3]).toPath()), "image/png");
            } else {
                send(ex, 404, new byte[0], "text/plain");
            }
        } catch (Exception e) {
            send(ex, 404, new byte[0], "text/plain");
        }
    }

    /** Sends a theme file in four parts a tenth of a second apart, so that its download shows progress. */
    private static void sendSlowly(HttpExchange ex, byte[] body) throws Exception {
        ex.getResponseHeaders().set("Content-Type", "application/zip");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            for (int i = 0; i < 4; i++) {
                os.write(body, i * body.length / 4, (i + 1) * body.length / 4 - i * body.length / 4);
                os.flush();
                Thread.sleep(100);
            }
        }
    }

    private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        if (body == null) {
            code = 404;
            body = new byte[0];
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
