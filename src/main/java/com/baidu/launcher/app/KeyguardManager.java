/*
 * Keeps the keyguard state in three public flags that callers read after refresh. supported is
 * recomputed on every refresh, while enabled is reloaded from the preference only when changed is
 * set and is then forced false when unsupported. toggle flips and saves the state itself before
 * sending the request. The registered receiver then overwrites it with what the keyguard app
 * reports and sets changed. init must run before getInstance returns anything but null, and
 * register must run before any answer is heard.
 */
package com.baidu.launcher.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

/**
 * The launcher's side of the separate keyguard app (package com.baidu.android.keyguard), offered
 * below Android 4.2 only: whether it can be used, whether it is on, and switching it. A switch is
 * sent to the keyguard app as ACTION_SET with the extra "enabled"; the app answers with
 * ACTION_CHANGED carrying the same extra, which is kept in the setting "keyguard_enabled".
 */
public class KeyguardManager {
    static final String PACKAGE = "com.baidu.android.keyguard";
    static final String ACTION_SET = PACKAGE + ".action.SET_ENABLED";
    static final String ACTION_CHANGED = PACKAGE + ".action.CHANGED";

    private static KeyguardManager instance;

    /** The keyguard app is installed and the system is older than 4.2. */
    public boolean supported;
    /** The keyguard is on. */
    public boolean enabled;
    /** The keyguard app reported a switch that refresh has not read yet. */
    public boolean changed = true;

    private final Context context;
    private KeyguardListener listener;
    /**
     * When the answer lacks the extra, the current enabled value is kept. Even then the broadcast
     * still sets changed and notifies the listener.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            saveEnabled(intent.getBooleanExtra("enabled", enabled));
            changed = true;
            if (listener != null) {
                listener.onKeyguardChanged();
            }
        }
    };

    private KeyguardManager(Context context) {
        this.context = context;
    }

    /** Called once when the process starts. */
    public static void init(Context context) {
        // Uses the application context, so the singleton does not hold on to an activity. A second
        // call replaces the instance along with its listener.
        instance = new KeyguardManager(context.getApplicationContext());
    }

    public static KeyguardManager getInstance() {
        return instance;
    }

    /** Checks again whether the keyguard app is there, and reads its state after a change. */
    public void refresh() {
        // Rechecked on every call because the keyguard app can be installed or removed at any
        // time. On 4.1 with the app present this is true; on 4.2 or later it is false whatever is
        // installed.
        supported = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 && isInstalled();
        // The preference is read only after a reported change. The first refresh also reads it,
        // because changed starts out true.
        if (changed) {
            enabled = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keyguard_enabled", false);
            changed = false;
        }
        // Applied on every refresh, so a stored true shows as off while the app is missing, and
        // the preference itself is left unchanged.
        enabled &= supported;
    }

    private boolean isInstalled() {
        try {
            // Only the exception matters here; any package info found means the app is installed.
            context.getPackageManager().getPackageInfo(PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void saveEnabled(boolean on) {
        enabled = on;
        // commit writes synchronously, so the value is stored before the broadcast in toggle or
        // the listener call in the receiver.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("keyguard_enabled", on).commit();
    }

    /** Asks the keyguard app to switch on or off. */
    public void toggle() {
        // The local state flips before any answer arrives; a later ACTION_CHANGED broadcast can
        // set it back.
        saveEnabled(!enabled);
        Intent intent = new Intent(ACTION_SET);
        // Addressed to the keyguard package only, so no other app receives the request.
        intent.setPackage(PACKAGE);
        intent.putExtra("enabled", enabled);
        context.sendBroadcast(intent);
    }

    /** Starts listening to the keyguard app's answers. */
    public void register() {
        // Must be paired with unregister; unregistering a receiver that was never registered
        // throws IllegalArgumentException.
        context.registerReceiver(receiver, new IntentFilter(ACTION_CHANGED));
    }

    public void unregister() {
        context.unregisterReceiver(receiver);
    }

    /** The one listener told of changes; null for none. */
    public void setListener(KeyguardListener listener) {
        this.listener = listener;
    }
}
