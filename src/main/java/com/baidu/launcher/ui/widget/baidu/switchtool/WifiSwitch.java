/*
 * Wi-Fi toggle over WifiManager, refreshed by the Wi-Fi state broadcast; a tap requests the
 * opposite of the current enabled state.
 */
package com.baidu.launcher.ui.widget.baidu.switchtool;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.baidu.launcher.R;

/** Wi-Fi on and off. */
class WifiSwitch extends SwitchItem {
    WifiSwitch() {
        super(R.string.switch_wifi);
    }

    @Override
    String getAction() {
        return WifiManager.WIFI_STATE_CHANGED_ACTION;
    }

    @Override
    boolean isOn(Context context) {
        return wifi(context).isWifiEnabled();
    }

    @Override
    void toggle(Context context) {
        WifiManager wifi = wifi(context);
        wifi.setWifiEnabled(!wifi.isWifiEnabled());
    }

    private static WifiManager wifi(Context context) {
        // The service is looked up on the application context, whichever context the caller
        // passes.
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
}
