/*
 * A single-method callback that RotationAnimationListener calls when a spin ends with rotating
 * still set.
 */
package com.baidu.launcher.ui.widget.baidu.weather.ui;

/** Told when the update spinner has turned for its whole time without being stopped. */
public interface RotationListener {
    void onAnimationEnd();
}
