/*
 * GPS toggle that reads the GPS provider's state and refreshes on the providers-changed broadcast.
 * A tap only starts the location settings screen.
 */
package com.baidu.launcher.ui.widget.baidu.switchtool;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.baidu.launcher.R;

/** GPS: shows whether it is on; apps cannot turn it, so a tap opens the location settings. */
class GpsSwitch extends SwitchItem {
    GpsSwitch() {
        super(R.string.switch_gps);
    }

    @Override
    String getAction() {
        return LocationManager.PROVIDERS_CHANGED_ACTION;
    }

    @Override
    boolean isOn(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    void toggle(Context context) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // A new task is needed when the context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // launch refreshes right after this call, before the user can change anything, so the new
        // state arrives through the broadcast.
        context.startActivity(intent);
    }
}
