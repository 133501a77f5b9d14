/*
 * A singleton that runs store requests one at a time on a single background thread and reports
 * each one on the main looper. add posts the start notice, then queues the work. execute sends an
 * HTTP GET and parses the UTF-8 body as JSON into a ThemeResponse.
 */
package com.baidu.launcher.thememanager.online;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs store requests one after the other on a background thread. */
public class RequestQueue {
    private static RequestQueue instance;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Synchronized so that two threads cannot each create a queue.
     */
    public static synchronized RequestQueue getInstance() {
        if (instance == null) {
            instance = new RequestQueue();
        }
        return instance;
    }

    /** Queues spec; cb hears of it on the UI thread. */
    public void add(RequestSpec spec, final RequestCallback cb) {
        // The spec must be a ThemeRequest, as RequestFactory makes; any other type throws
        // ClassCastException here.
        final ThemeRequest req = (ThemeRequest) spec;
        // The start notice is posted before the work is queued. Results are posted later to the
        // same main looper, which runs them in order, so started always comes first.
        handler.post(new Runnable() {
            @Override
            public void run() {
                cb.onRequestStarted(req);
            }
        });
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final ThemeResponse response = execute(req);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A reply with a non-zero status still reaches onRequestSucceeded,
                            // after onRequestProgress has passed on its code and message.
                            if (response.status.code != 0) {
                                cb.onRequestProgress(req, new RequestError(response.status.code, response.status.msg));
                            }
                            cb.onRequestSucceeded(req, response);
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            cb.onRequestFailed(req, e);
                        }
                    });
                }
            }
        });
    }

    /** Sends spec and parses the reply, on the calling thread. */
    public static ThemeResponse execute(RequestSpec spec) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(spec.getUrl()).openConnection();
        try {
            // Any status other than 200 becomes a RequestError with the HTTP code.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new RequestError(conn.getResponseCode(), conn.getResponseMessage());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // The whole body is collected before decoding, so multi-byte characters are never
            // split across buffers.
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            in.close();
            return new ThemeResponse(spec.type, new JSONObject(out.toString("UTF-8")));
        } finally {
            // Disconnects on success and on failure alike.
            conn.disconnect();
        }
    }
}
