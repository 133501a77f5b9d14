/*
 * Ringer toggle over AudioManager that refreshes on the ringer-mode broadcast.
 */
package com.baidu.launcher.ui.widget.baidu.switchtool;

import android.content.Context;
import android.media.AudioManager;

import com.baidu.launcher.R;

/** Sound: on is the normal ringer, off is silent. */
class RingerSwitch extends SwitchItem {
    RingerSwitch() {
        super(R.string.switch_sound);
    }

    @Override
    String getAction() {
        return AudioManager.RINGER_MODE_CHANGED_ACTION;
    }

    @Override
    boolean isOn(Context context) {
        // Vibrate is not normal, so vibrate shows as off as well.
        return audio(context).getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    @Override
    void toggle(Context context) {
        // From vibrate a tap goes to normal, since vibrate reads as off.
        audio(context).setRingerMode(isOn(context)
                ? AudioManager.RINGER_MODE_SILENT : AudioManager.RINGER_MODE_NORMAL);
    }

    private static AudioManager audio(Context context) {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }
}
