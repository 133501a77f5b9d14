package com.baidu.launcher.ui.widget.baidu.torch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.LayoutInflater;

import com.baidu.launcher.R;
import com.baidu.launcher.data.model.LauncherItem;
import com.baidu.launcher.ui.widget.baidu.BaiduWidgetView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TorchViewTest {

    /** W8: a tap lights the camera flash and tells the widgets; a second tap puts it out. */
    @Test
    public void tapTogglesFlash() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaiduWidgetView frame = new BaiduWidgetView(activity);
        frame.setTag(new LauncherItem(8));
        LayoutInflater.from(activity).inflate(R.layout.widget_torch, frame);
        activity.setContentView(frame);
        TorchView torch = (TorchView) frame.getChildAt(0);

        torch.performClick();
        Camera camera = TorchView.camera;
        assertTrue(TorchView.torchOn);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals(BaiduWidgetView.ACTION_UPDATE_WIDGET, last.getAction());
        assertEquals(8, last.getIntExtra("ID", 0));
        assertTrue(last.getBooleanExtra("open torch", false));

        torch.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(TorchView.torchOn);
        assertNull(TorchView.camera);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
    }
}
