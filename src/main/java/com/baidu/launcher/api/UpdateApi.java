/*
 * Checks for a newer launcher with one HTTP POST on a background thread. checkUpdate reads the
 * server address once on the calling thread, then starts a thread named update-check that calls
 * post. The result goes back through a Handler bound to the main looper, and exactly one of the
 * two callback methods runs for each call. post builds the request from the five
 * CheckUpdatePostInfo getters and requires a 200 status. It then buffers the whole body and copies
 * the JSON reply, field by field, into an UpdateResponceInfo.
 */
package com.baidu.launcher.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.baidu.launcher.R;
import com.baidu.launcher.update.CheckUpdatePostInfo;
import com.baidu.launcher.update.UpdateCallback;
import com.baidu.launcher.update.UpdateResponceInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The update server: the launcher's version, build and channel are posted as JSON to the
 * update_url setting (a preference, by default the string resource); the reply {app_name, market[], url, version_name} goes to the callback on the
 * main thread.
 */
public class UpdateApi {

    public static void checkUpdate(Context context, final CheckUpdatePostInfo info, final UpdateCallback callback) {
        // The address is read before the thread starts, so a later change to the setting affects
        // only later checks.
        final String url = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("update_url", context.getString(R.string.update_url));
        // The Handler is created here on the main looper, whichever thread called checkUpdate, so
        // both callback paths run on the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Any exception from post lands here and goes to onUpdateError instead of ending
                // the worker thread. That includes a non-200 status, an I/O failure and malformed
                // JSON.
                try {
                    final UpdateResponceInfo response = post(url, info);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onUpdateResponse(response);
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onUpdateError(e);
                        }
                    });
                }
            }
        }, "update-check").start();
    }

    /**
     * Blocks on the network and throws on any failure; it is called only from the worker thread in
     * checkUpdate.
     */
    private static UpdateResponceInfo post(String url, CheckUpdatePostInfo info) throws Exception {
        JSONObject request = new JSONObject();
        request.put("buildversion", info.getBuildversion());
        request.put("channelid", info.getChannelid());
        request.put("type", info.getType());
        request.put("versioncode", info.getVersioncode());
        request.put("versionname", info.getVersionname());
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(request.toString().getBytes("UTF-8"));
            out.close();
            // Only 200 counts as success. Any other code, including other 2xx codes, becomes an
            // exception whose message carries the code.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("update server answered " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream, and the loop stops on any count that is
            // not positive.
            for (int n; (n = in.read(buf)) > 0;) {
                body.write(buf, 0, n);
            }
            in.close();
            // The whole body is buffered before decoding, so a multi-byte UTF-8 character split
            // across two 4096-byte reads is still decoded correctly.
            JSONObject reply = new JSONObject(body.toString("UTF-8"));
            UpdateResponceInfo response = new UpdateResponceInfo();
            // A key that is missing from the reply leaves the matching field null.
            response.setApp_name(reply.optString("app_name", null));
            response.setUrl(reply.optString("url", null));
            response.setVersion_name(reply.optString("version_name", null));
            JSONArray market = reply.optJSONArray("market");
            // When the reply has no market array, setMarket is never called.
            if (market != null) {
                String[] names = new String[market.length()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = market.getString(i);
                }
                response.setMarket(names);
            }
            return response;
        } finally {
            conn.disconnect();
        }
    }
}
