/*
 * Feedback form. onCreateView binds the two fields and the send button. onClick checks the text,
 * gathers device details into a FeedBackPostInfo and posts it on a background thread. The result
 * comes back as a toast on the thread that handled the click. post turns the info into JSON and
 * counts only HTTP 200 as sent.
 */
package com.baidu.launcher.feedback;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.launcher.R;
import com.baidu.launcher.util.NetworkUtils;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The feedback form page: the text and an e-mail address, sent with the phone's model, system,
 * screen and the launcher's version as JSON to the feedback_url setting (a preference, by default the string resource).
 */
public class FeedbackFormFragment extends Fragment implements View.OnClickListener {
    private EditText content;
    private EditText email;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.feedback_form, container, false);
        content = (EditText) view.findViewById(R.id.feedback_content);
        email = (EditText) view.findViewById(R.id.feedback_email);
        view.findViewById(R.id.feedback_send).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The application context is used because the toast comes after the thread ends, when the
        // activity may be gone.
        final Context context = getActivity().getApplicationContext();
        String text = content.getText().toString().trim();
        // Text that is only whitespace counts as empty and nothing is sent; the e-mail may be
        // empty.
        if (text.length() == 0) {
            Toast.makeText(context, R.string.feedback_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        final FeedBackPostInfo info = new FeedBackPostInfo();
        info.setContent(text);
        info.setEmail(email.getText().toString().trim());
        info.setModel(Build.MODEL);
        info.setSysver(Build.VERSION.RELEASE);
        info.setVerno(NetworkUtils.getVersionName(context));
        info.setVercode(NetworkUtils.getVersionCode(context));
        // Written as width*height in pixels for the current orientation, for example 1080*1920.
        info.setResolution(dm.widthPixels + "*" + dm.heightPixels);
        // A stored preference overrides the built-in address; it is read once per click.
        final String url = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("feedback_url", context.getString(R.string.feedback_url));
        // Created on the click thread, so the result runs there and may touch the views.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean sent = post(url, info);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, sent ? R.string.feedback_sent : R.string.feedback_failed,
                                Toast.LENGTH_SHORT).show();
                        // Only a sent message clears the text, so a failed one stays for another
                        // try.
                        if (sent && content != null) {
                            content.setText("");
                        }
                    }
                });
            }
        }, "feedback").start();
    }

    private static boolean post(String url, FeedBackPostInfo info) {
        try {
            JSONObject json = new JSONObject();
            json.put("content", info.getContent());
            json.put("model", info.getModel());
            json.put("sysver", info.getSysver());
            json.put("verno", info.getVerno());
            // Fields the form never sets still go out with whatever FeedBackPostInfo holds;
            // JSONObject.put leaves out a key whose value is null.
            json.put("gender", info.getGender());
            json.put("age", info.getAge());
            json.put("phone", info.getPhone());
            json.put("qq", info.getQq());
            json.put("email", info.getEmail());
            json.put("pname", info.getPname());
            json.put("resolution", info.getResolution());
            json.put("vercode", info.getVercode());
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // The body is UTF-8 to match the content type; closing the stream ends the body
                // before the status is read.
                conn.getOutputStream().write(json.toString().getBytes("UTF-8"));
                conn.getOutputStream().close();
                // Only status 200 counts; any other status or exception returns false, which shows
                // the failure toast.
                return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            return false;
        }
    }
}
