/*
 * Called after the new state has been saved and the enabled field updated.
 */
package com.baidu.launcher.app;

/**
 * Told by KeyguardManager when the keyguard app reports that it was switched on or off.
 */
public interface KeyguardListener {
    void onKeyguardChanged();
}
