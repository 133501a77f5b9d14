/*
 * Fills in and sends the feedback form from UserFeedBackFragmentActivity to FeedbackStub, then
 * checks the JSON fields the stub received.
 */
package com.baidu.launcher.feedback;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.baidu.launcher.R;
import com.baidu.launcher.stubs.FeedbackStub;
import com.baidu.launcher.BackgroundTestSupport;

import android.preference.PreferenceManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserFeedBackFragmentActivityTest {

    /** The feedback form is posted to the feedback server. */
    @Test
    public void sendsFeedbackToTheServer() throws Exception {
        FeedbackStub stub = FeedbackStub.start();
        try {
            UserFeedBackFragmentActivity activity = Robolectric.buildActivity(UserFeedBackFragmentActivity.class).setup().get();
            // commit writes synchronously, so feedback_url points at the stub before the click,
            // which is when the send must read it.
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("feedback_url", stub.baseUrl()).commit();
            ((EditText) activity.findViewById(R.id.feedback_content)).setText("The dock is great");
            activity.findViewById(R.id.feedback_send).performClick();
            String sent = activity.getString(R.string.feedback_sent);
            // The feedback_sent toast is the only completion signal, so the test polls for it
            // before reading what the stub received.
            BackgroundTestSupport.waitFor(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
            JSONObject form = stub.received().get(0);
            assertEquals("The dock is great", form.getString("content"));
            // pname is never typed in; the activity adds it to the form itself.
            assertEquals("baidulauncher", form.getString("pname"));
        } finally {
            stub.stop();
        }
    }
}
