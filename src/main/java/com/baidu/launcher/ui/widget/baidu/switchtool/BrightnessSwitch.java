/*
 * Brightness-mode toggle kept in Settings.System. It keeps the null getAction, so its cells change
 * only on a tap or when the manager starts.
 */
package com.baidu.launcher.ui.widget.baidu.switchtool;

import android.content.Context;
import android.provider.Settings;

import com.baidu.launcher.R;

/** Automatic screen brightness. */
class BrightnessSwitch extends SwitchItem {
    BrightnessSwitch() {
        super(R.string.switch_brightness);
    }

    @Override
    boolean isOn(Context context) {
        // A missing setting falls back to 0, which is not the automatic value, so it shows as off.
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE, 0)
                == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
    }

    @Override
    void toggle(Context context) {
        // Writes the opposite of the mode read just before.
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                isOn(context) ? Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL
                        : Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    }
}
