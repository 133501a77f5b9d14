/*
 * Checks the switch bar widget (type 5) and its extended layer. The bar's five cells toggle Wi-Fi
 * and auto-rotation, and the settings button raises a layer with 4 + 2 cells, one of which toggles
 * Bluetooth. Back closes the layer. A Wi-Fi broadcast afterwards shows the bar still reacts to
 * outside changes. SwitchManager singletons are reset before the launcher starts, so no switch
 * state is left from other tests.
 */
package com.baidu.launcher.ui.widget.baidu.switchtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.launcher.BackgroundTestSupport;
import com.baidu.launcher.R;
import com.baidu.launcher.app.Launcher;
import com.baidu.launcher.app.LauncherTest;
import com.baidu.launcher.ui.editview.EditViewTest;
import com.baidu.launcher.ui.widget.baidu.BaiduWidgetView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SwitchWidgetBarTest {

    /**
     * The placed bar's five cells lie inside it: the first toggles Wi-Fi, the fifth the screen
     * rotation; the setting button raises the full bar, whose Bluetooth cell toggles Bluetooth;
     * back lowers it, and the bar goes on showing the device's changes.
     */
    @Test
    public void cellsToggleSwitchesAndFullBarOpens() throws Exception {
        BackgroundTestSupport.resetSingletons(SwitchManager.class);
        Launcher launcher = LauncherTest.start();
        EditViewTest.tapWidgetEntry(launcher, 5);
        BaiduWidgetView frame = EditViewTest.homeWidget(launcher, 5);
        WifiManager wifi = (WifiManager) launcher.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi starts off, so the tap on the first cell must be what turns it on.
        wifi.setWifiEnabled(false);
        ViewGroup holder = (ViewGroup) frame.findViewById(R.id.switchHolder);
        assertEquals(5, holder.getChildCount());
        // The fifth cell's right edge must not pass the holder's width, meaning all five cells fit
        // inside the bar.
        assertTrue(holder.getChildAt(4).getRight() <= holder.getWidth());
        EditViewTest.tap(launcher, holder.getChildAt(0));
        assertTrue(wifi.isWifiEnabled());
        EditViewTest.tap(launcher, holder.getChildAt(4));
        // Auto-rotation is read with default 0; the tap on the fifth cell must have set it to 1.
        assertEquals(1, Settings.System.getInt(launcher.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));

        EditViewTest.tap(launcher, frame.findViewById(R.id.settingBtn));
        SwitchExtLayer layer = launcher.findViewById(R.id.switch_ext_layer);
        assertEquals(View.VISIBLE, layer.getVisibility());
        // The bar's own content is hidden while the layer covers it.
        assertEquals(View.INVISIBLE, frame.getChildAt(0).getVisibility());
        ViewGroup first = (ViewGroup) layer.findViewById(R.id.switchHolder1);
        assertEquals(4, first.getChildCount());
        assertEquals(2, ((ViewGroup) layer.findViewById(R.id.switchHolder2)).getChildCount());
        // The starting Bluetooth state is read first, since it may be on or off; the tap must flip
        // it whichever it was.
        boolean bluetooth = BluetoothAdapter.getDefaultAdapter().isEnabled();
        EditViewTest.tap(launcher, first.getChildAt(1));
        assertEquals(!bluetooth, BluetoothAdapter.getDefaultAdapter().isEnabled());

        // The back key closes the layer and shows the bar again.
        launcher.onBackPressed();
        // Lets the layer's closing animation run for up to 1000 ms before its visibility is
        // checked.
        LauncherTest.idleDrawing(launcher, 1000);
        assertFalse(layer.isLayerVisible());
        assertEquals(View.VISIBLE, frame.getChildAt(0).getVisibility());
        // The bar still follows the device: Wi-Fi turned off elsewhere shows on its cell.
        wifi.setWifiEnabled(false);
        launcher.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        View icon = holder.getChildAt(0).findViewById(R.id.switch_icon);
        // The cell's icon background must change to the colour it shows for Wi-Fi off.
        assertEquals(0xff777777, ((GradientDrawable) icon.getBackground()).getColor().getDefaultColor());
    }
}
