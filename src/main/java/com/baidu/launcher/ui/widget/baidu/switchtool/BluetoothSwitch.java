/*
 * Bluetooth toggle backed by the default adapter. It reads on only when an adapter exists and is
 * enabled, refreshes on the adapter's state broadcast, and flips enable or disable on a tap.
 */
package com.baidu.launcher.ui.widget.baidu.switchtool;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.baidu.launcher.R;

/** Bluetooth on and off (off for good on a device without it). */
class BluetoothSwitch extends SwitchItem {
    BluetoothSwitch() {
        super(R.string.switch_bluetooth);
    }

    @Override
    String getAction() {
        return BluetoothAdapter.ACTION_STATE_CHANGED;
    }

    @Override
    boolean isOn(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    @Override
    void toggle(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A null adapter means there is no Bluetooth, so a tap does nothing and isOn stays false.
        if (adapter == null) {
            return;
        }
        if (adapter.isEnabled()) {
            adapter.disable();
        } else {
            adapter.enable();
        }
    }
}
