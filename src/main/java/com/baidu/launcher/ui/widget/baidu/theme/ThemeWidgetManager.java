/*
 * Lazily created singleton with no state of its own that builds the popup dialog and returns new
 * animations on every call. Each animation is a 200 ms scale-and-fade pair sharing one
 * interpolator, scaled about the view's centre.
 */
package com.baidu.launcher.ui.widget.baidu.theme;

import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

/**
 * Builds the theme icon's popup dialog and the animations of its buttons: they grow out of the
 * centre one after another on opening and shrink back into it on closing.
 */
public class ThemeWidgetManager {
    private static final int BUTTONS = 4;
    private static ThemeWidgetManager instance;

    public static synchronized ThemeWidgetManager getInstance() {
        if (instance == null) {
            instance = new ThemeWidgetManager();
        }
        return instance;
    }

    public Animation getCenterAnimation() {
        return scale(0f, 1f, 0);
    }

    public Animation[] getOpenAnimations() {
        Animation[] animations = new Animation[BUTTONS];
        for (int i = 0; i < BUTTONS; i++) {
            // Delays are 0, 50, 100 and 150 ms, so button 0 starts first and the last ends at 350
            // ms.
            animations[i] = scale(0f, 1f, i * 50);
        }
        return animations;
    }

    public Animation[] getCloseAnimations() {
        Animation[] animations = new Animation[BUTTONS];
        for (int i = 0; i < BUTTONS; i++) {
            // With four buttons the delays are 150, 100, 50 and 0 ms, so the last button shrinks
            // first.
            animations[i] = scale(1f, 0f, (BUTTONS - 1 - i) * 50);
            // Fill-after keeps each button at scale 0 and alpha 0 after it ends instead of
            // snapping back.
            animations[i].setFillAfter(true);
        }
        return animations;
    }

    private static Animation scale(float from, float to, long delay) {
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new ScaleAnimation(from, to, from, to, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f));
        set.addAnimation(new AlphaAnimation(from, to));
        set.setDuration(200);
        set.setStartOffset(delay);
        return set;
    }

    /**
     * A dialog showing popup, its centre moved by (x, y) from the screen centre; location (0-5)
     * picks the popup's layout once shown.
     */
    public ThemePopupDialog createDialog(Context context, Popupview popup, int location, int y, int x) {
        ThemePopupDialog dialog = new ThemePopupDialog(context, location);
        dialog.setContentView(popup);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // With centre gravity, x and y offset the window from the screen centre; the parameters
        // take y before x.
        lp.gravity = Gravity.CENTER;
        lp.x = x;
        lp.y = y;
        dialog.getWindow().setAttributes(lp);
        return dialog;
    }
}
