/*
 * Auto-rotate toggle over the accelerometer rotation setting. It has no broadcast action, so its
 * cells update only on a tap or when the manager starts.
 */
package com.baidu.launcher.ui.widget.baidu.switchtool;

import android.content.Context;
import android.provider.Settings;

import com.baidu.launcher.R;

/** Auto-rotate of the screen. */
class RotationSwitch extends SwitchItem {
    RotationSwitch() {
        super(R.string.switch_rotation);
    }

    @Override
    boolean isOn(Context context) {
        // A missing setting reads as 0, which is off; only the value 1 counts as on.
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    @Override
    void toggle(Context context) {
        Settings.System.putInt(context.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, isOn(context) ? 0 : 1);
    }
}
