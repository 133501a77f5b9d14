/*
 * Application-wide singleton that creates the six switch items once and shares them with every
 * bar. start registers one receiver for all the items' broadcast actions and repaints every item;
 * stop unregisters it. The started flag makes a repeated start or stop call have no further
 * effect, so bars may call them as they come and go.
 */
package com.baidu.launcher.ui.widget.baidu.switchtool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;

/**
 * Holds the switches the bars show and, while any bar is on screen (start/stop), follows the
 * device's broadcasts so the cells show changes made elsewhere.
 */
public class SwitchManager {
    private static SwitchManager instance;
    private final Context context;
    /**
     * The order here is the order getItems returns.
     */
    private final ArrayList<SwitchItem> items = new ArrayList<SwitchItem>();
    private boolean started;

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            for (SwitchItem item : items) {
                // Items with a null getAction never match, since equals(null) is false; every
                // matching item refreshes.
                if (intent.getAction().equals(item.getAction())) {
                    item.refresh();
                }
            }
        }
    };

    private SwitchManager(Context context) {
        this.context = context;
        items.add(new WifiSwitch());
        items.add(new BluetoothSwitch());
        items.add(new GpsSwitch());
        items.add(new RingerSwitch());
        items.add(new RotationSwitch());
        items.add(new BrightnessSwitch());
    }

    public static synchronized SwitchManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the singleton does not hold on to the caller's
            // activity.
            instance = new SwitchManager(context.getApplicationContext());
        }
        return instance;
    }

    public ArrayList getItems() {
        return items;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        IntentFilter filter = new IntentFilter();
        for (SwitchItem item : items) {
            if (item.getAction() != null) {
                filter.addAction(item.getAction());
            }
        }
        context.registerReceiver(stateReceiver, filter, Context.RECEIVER_EXPORTED);
        // Repaint after registering so changes made while stopped show up.
        for (SwitchItem item : items) {
            item.refresh();
        }
    }

    public void stop() {
        if (started) {
            started = false;
            context.unregisterReceiver(stateReceiver);
        }
    }
}
