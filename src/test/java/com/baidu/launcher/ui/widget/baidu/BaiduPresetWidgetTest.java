package com.baidu.launcher.ui.widget.baidu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.LayoutInflater;

import com.baidu.launcher.R;
import com.baidu.launcher.app.Launcher;
import com.baidu.launcher.data.model.LauncherItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaiduPresetWidgetTest {

    /** W1: the first tap on a preset widget activates its item and starts its app. */
    @Test
    public void firstTapActivatesAndStartsApp() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        LauncherItem item = new LauncherItem(9);
        item.intent = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName("com.example.app", "com.example.app.Main"));
        item.status = 3;
        BaiduWidgetView frame = new BaiduWidgetView(launcher);
        frame.setTag(item);
        LayoutInflater.from(launcher).inflate(R.layout.widget_preset, frame);
        shadowOf(launcher).clearNextStartedActivities();

        frame.findViewById(R.id.widget_image).performClick();
        assertEquals(4, item.status);
        assertEquals(1, item.launchCount);
        assertEquals("com.example.app.Main", shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }
}
