package com.baidu.launcher.ui.widget.baidu.switchtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.launcher.R;
import com.baidu.launcher.app.Launcher;
import com.baidu.launcher.data.model.LauncherItem;
import com.baidu.launcher.ui.widget.baidu.BaiduWidgetView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwitchWidgetBarTest {

    /** W6: the bar's first cell toggles Wi-Fi; the setting button raises the full bar, whose Bluetooth cell toggles Bluetooth; back lowers it. */
    @Test
    public void cellsToggleWifiAndBluetooth() {
        Launcher activity = Robolectric.buildActivity(Launcher.class).setup().get();
        ViewGroup root = activity.findViewById(R.id.drag_layer);
        BaiduWidgetView frame = new BaiduWidgetView(activity);
        LauncherItem item = new LauncherItem(5);
        frame.setTag(item);
        LayoutInflater.from(activity).inflate(R.layout.widget_switch_bar, frame);
        root.addView(frame, new FrameLayout.LayoutParams(400, 100));
        SwitchExtLayer layer = activity.findViewById(R.id.switch_ext_layer);
        frame.bind(item);
        shadowOf(Looper.getMainLooper()).idle();

        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        ViewGroup holder = (ViewGroup) frame.findViewById(R.id.switchHolder);
        assertEquals(5, holder.getChildCount());
        holder.getChildAt(0).performClick();
        assertTrue(wifi.isWifiEnabled());

        frame.findViewById(R.id.settingBtn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, layer.getVisibility());
        assertEquals(View.INVISIBLE, frame.getChildAt(0).getVisibility());
        ViewGroup first = (ViewGroup) layer.findViewById(R.id.switchHolder1);
        assertEquals(4, first.getChildCount());
        assertEquals(2, ((ViewGroup) layer.findViewById(R.id.switchHolder2)).getChildCount());
        boolean bluetooth = BluetoothAdapter.getDefaultAdapter().isEnabled();
        first.getChildAt(1).performClick();
        assertEquals(!bluetooth, BluetoothAdapter.getDefaultAdapter().isEnabled());

        // The back key closes the layer and shows the bar again.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(layer.isLayerVisible());
        assertEquals(View.VISIBLE, frame.getChildAt(0).getVisibility());
    }
}
