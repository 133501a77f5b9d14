/*
 * Holds several popup layout variants and shows one of them, chosen by a location code from 0 to
 * 5. selectPopupView must run first, because it sets popupRoot and fanView.
 * setChildViewOnclickListener then finds the four action buttons and the center button inside that
 * root. After that, playAnimation can open or close the fan and the buttons. The close path gives
 * each button's animation a listener that holds this view, and the wallpaper listener also holds
 * the dialog. tryStartActivity launches an intent and shows a toast if it cannot.
 */
package com.baidu.launcher.ui.widget.baidu.theme;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.launcher.R;

public class Popupview extends FrameLayout {

    private View popupRoot;
    /**
     * Defaults to 5, the center variant, until selectPopupView is called.
     */
    private int location = 5;
    private MyView fanView;

    Context context;

    ImageView wallpaperButton;
    ImageView themeButton;
    ImageView viewButton;
    ImageView freehomeButton;

    ImageView centerButton;

    public Popupview(Context context) {
        super(context);
        this.context = context;
    }

    public Popupview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public Popupview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public View selectPopupView(int location) {
        this.location = location;
        // Setting the center variant first makes any code outside 0 to 5 fall back to the center
        // layout, because no switch case matches such a code.
        popupRoot = findViewById(R.id.theme_popup_center);
        switch (this.location) {
            case 0:
                popupRoot = findViewById(R.id.theme_popup_top);
                break;
            case 1:
                popupRoot = findViewById(R.id.theme_popup_top_left);
                break;
            case 2:
                popupRoot = findViewById(R.id.theme_popup_top_right);
                break;
            case 3:
                popupRoot = findViewById(R.id.theme_popup_left);
                break;
            case 4:
                popupRoot = findViewById(R.id.theme_popup_right);
                break;
            case 5:
                popupRoot = findViewById(R.id.theme_popup_center);
                break;
        }

        // The fan is looked up inside the chosen variant. Its animation_bg view must be a MyView,
        // or the cast throws.
        fanView = (MyView) popupRoot.findViewById(R.id.animation_bg);
        popupRoot.setVisibility(View.VISIBLE);
        return popupRoot;
    }

    /**
     * open : 1
     * close : any other value
     */
    public void playAnimation(int status, final Dialog dialog) {
        Animation[] animations = null;
        // Needs both selectPopupView and setChildViewOnclickListener to have run, because it uses
        // fanView and the button fields. Animation arrays from ThemeWidgetManager are read at
        // indexes 0 to 3, in the order wallpaper, theme, view, freehome.
        if (status == 1) {
            // open
            fanView.setFanType(location);
            fanView.openFan();
            centerButton.setAnimation(ThemeWidgetManager.getInstance().getCenterAnimation());
            centerButton.setVisibility(View.VISIBLE);

            animations = ThemeWidgetManager.getInstance().getOpenAnimations();

            wallpaperButton.setAnimation(animations[0]);
            themeButton.setAnimation(animations[1]);
            viewButton.setAnimation(animations[2]);
            freehomeButton.setAnimation(animations[3]);

        } else {
            // close
            centerButton.setEnabled(false);

            // The center button was disabled just before this, so it cannot be tapped again while
            // the close animations run. The fan background is reloaded for the current location
            // before it closes.
            fanView.setFanType(location);
            fanView.closeFan();

            animations = ThemeWidgetManager.getInstance().getCloseAnimations();

            // Closing uses startAnimation and then attaches a listener to each animation. Only the
            // wallpaper listener is given the dialog.
            wallpaperButton.startAnimation(animations[0]);
            animations[0].setAnimationListener(new WallpaperCloseListener(this, dialog));

            themeButton.startAnimation(animations[1]);
            animations[1].setAnimationListener(new ThemeCloseListener(this));

            viewButton.startAnimation(animations[2]);
            animations[2].setAnimationListener(new ViewCloseListener(this));

            freehomeButton.startAnimation(animations[3]);
            animations[3].setAnimationListener(new FreehomeCloseListener(this));

        }
    }

    /**
     * Returns true only when startActivity does not throw. A missing activity, a security refusal
     * and a null pointer all show the same toast and return false.
     */
    public boolean tryStartActivity(Intent intent, Object dialog) {
        final Context context = this.context;
        boolean result = false;
        try {
            context.startActivity(intent);
            result = true;
        } catch (final ActivityNotFoundException e) {
            Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        } catch (final SecurityException e) {
            Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        } catch (final NullPointerException e) {
            Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Requires selectPopupView to have run first, because every button is looked up in popupRoot.
     * Those lookups fail if popupRoot is still null.
     */
    public void setChildViewOnclickListener(final Dialog dialog) {
        wallpaperButton = (ImageView) popupRoot.findViewById(R.id.widget_wallpaper);
        wallpaperButton.setOnClickListener(new WallpaperClickListener(this, dialog));

        themeButton = (ImageView) popupRoot.findViewById(R.id.widget_theme);
        themeButton.setOnClickListener(new ThemeClickListener(this, dialog));

        viewButton = (ImageView) popupRoot.findViewById(R.id.widget_view);
        viewButton.setOnClickListener(new ViewClickListener(this, dialog));

        freehomeButton = (ImageView) popupRoot.findViewById(R.id.widget_freehome);
        freehomeButton.setOnClickListener(new FreehomeClickListener(this, dialog));

        centerButton = (ImageView) popupRoot.findViewById(R.id.widget_center);
        centerButton.setOnClickListener(new CenterClickListener(this, dialog));
    }
}
