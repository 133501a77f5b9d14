package com.baidu.launcher.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the weather server of the weather widget (ui.widget.baidu.weather, ForecastSourceImpl):
 * GET {base}/current?lng=&lat= (the nearest city), {base}/forecast?code= and {base}/pm?code=, each
 * answering JSON with errorNo 1000, or 1002 for an unknown city. The current temperature, the four
 * days from today (date in ms, condition, high, low) and the PM2.5 figure are computed from the
 * city's row in stubs/data/weather/cities.csv, its code and the day, over conditions.txt.
 */
public class WeatherStub {
    private final HttpServer server;
    private final Map<String, String[]> cities = new HashMap<String, String[]>();
    private final java.util.List<String> conditions;

    public WeatherStub(Path dataDir) throws IOException {
        for (String line : Files.readAllLines(dataDir.resolve("cities.csv"), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) {
                String[] f = line.split(",");
                cities.put(f[0], f);
            }
        }
        conditions = Files.readAllLines(dataDir.resolve("conditions.txt"), StandardCharsets.UTF_8);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base URL to give the code, e.g. http://127.0.0.1:PORT/api */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String path = ex.getRequestURI().getPath();
        String body;
        if (path.endsWith("/current")) {
            body = forecast(nearest(Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lng"))));
        } else if (path.endsWith("/forecast")) {
            body = forecast(cities.get(q.get("code")));
        } else if (path.endsWith("/pm")) {
            body = pm(cities.get(q.get("code")));
        } else {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String[] nearest(double lat, double lng) {
        String[] best = null;
        double bestDist = Double.MAX_VALUE;
        for (String[] c : cities.values()) {
            double d = Math.pow(Double.parseDouble(c[2]) - lat, 2) + Math.pow(Double.parseDouble(c[3]) - lng, 2);
            if (d < bestDist) {
                bestDist = d;
                best = c;
            }
        }
        return best;
    }

    private static long today() {
        long day = 24L * 3600 * 1000;
        return System.currentTimeMillis() / day * day;
    }

    private String forecast(String[] city) {
        if (city == null) {
            return "{\"errorNo\":1002}";
        }
        int code = Integer.parseInt(city[0]);
        int mean = Integer.parseInt(city[4]);
        long day = today() / (24L * 3600 * 1000);
        StringBuilder days = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            long n = day + i;
            int high = mean + 3 + (int) ((n * 7 + code) % 5);
            int low = high - 6 - (int) ((n + code) % 4);
            String condition = conditions.get((int) ((n * 3 + code) % conditions.size()));
            days.append(i == 0 ? "" : ",").append("{\"date\":").append(n * 24L * 3600 * 1000)
                    .append(",\"condition\":\"").append(condition).append("\",\"high\":").append(high)
                    .append(",\"low\":").append(low).append('}');
        }
        int current = mean + (int) ((day + code) % 5);
        return "{\"errorNo\":1000,\"locationCode\":\"" + city[0] + "\",\"locationName\":\"" + city[1]
                + "\",\"currentTemp\":" + current + ",\"updateTime\":\"" + System.currentTimeMillis()
                + "\",\"days\":[" + days + "]}";
    }

    private static String quality(int pm) {
        return pm <= 50 ? "good" : pm <= 100 ? "moderate" : pm <= 150 ? "slightly unhealthy"
                : pm <= 200 ? "unhealthy" : pm <= 300 ? "very unhealthy" : "hazardous";
    }

    private static String pm(String[] city) {
        if (city == null) {
            return "{\"errorNo\":1002}";
        }
        long day = today() / (24L * 3600 * 1000);
        int pm = Integer.parseInt(city[5]) + (int) ((day * 13 + Integer.parseInt(city[0])) % 30) - 15;
        return "{\"errorNo\":1000,\"locationCode\":\"" + city[0] + "\",\"pm25\":" + pm
                + ",\"quality\":\"" + quality(pm) + "\"}";
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }
}
