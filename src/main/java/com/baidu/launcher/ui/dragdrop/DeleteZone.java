/*
 * Implements a trash area for the launcher's drag and drop: `setViewManager` registers it with the
 * drag controller as both drop target and drag listener, and that must happen before any drag. On
 * drag start it records the view being dragged and, for deletable items, slides in with a label
 * chosen by item type. It fades out the separate handle view while it is shown. Enter and exit
 * events swap the label's icon and colour and tint the dragged image. `acceptDrop`, `onDrop` and
 * `onFlingToDelete` hand the recorded view to the view manager for removal. `onDragEnd` hides the
 * zone and restores the handle.
 */
package com.baidu.launcher.ui.dragdrop;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.launcher.R;
import com.baidu.launcher.config.BitmapLoader;
import com.baidu.launcher.config.LauncherConfig;
import com.baidu.launcher.data.model.AppInfo2;
import com.baidu.launcher.data.model.FolderInfo;
import com.baidu.launcher.ui.manager.ViewManager;
import com.baidu.launcher.ui.preview.PreviewItemTag;

/**
 * Visibility is the zone's single on/off switch: `isDropEnabled`, `onDrop` and `acceptDrop` all
 * check for `VISIBLE`, and `hide` always ends in `GONE`.
 */
public class DeleteZone extends FrameLayout implements DropTarget, DragController.DragListener {
    private static final int ANIMATION_DURATION = 300;
    private AnimationSet showAnimation;
    private AnimationSet hideAnimation;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    private TextView label;

    private View deleteView;

    private ViewManager viewManager;
    private final int[] location = new int[2];
    private final RectF rect = new RectF();
    private Drawable normalIcon;
    private Drawable hoverIcon;
    private Drawable disabledIcon;
    /**
     * Tint applied to the dragged image while it hovers over a deletable drop here; `onDragExit`
     * removes it again.
     */
    private final Paint paint = new Paint();

    /**
     * True only after `showForDrag` has passed its checks; `hide` plays the exit animation only
     * when this is set, so a zone that never appeared does not animate out.
     */
    private boolean active;
    /**
     * Optional view that fades out while the zone is shown and is restored by `hide`; it may stay
     * null.
     */
    private View handle;

    public DeleteZone(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeleteZone(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        int filterColor = context.getResources().getColor(R.color.delete_color_filter);
        // `SRC_ATOP` paints the filter colour only over the dragged image's opaque pixels, so
        // transparent corners stay clear.
        paint.setColorFilter(new PorterDuffColorFilter(filterColor, PorterDuff.Mode.SRC_ATOP));
        loadIcons();
    }

    private void loadIcons() {
        // Cross-fading applies only when the background inflated as a `TransitionDrawable`; any
        // other background is left alone.
        Drawable drawable = getBackground();
        if (drawable instanceof TransitionDrawable) {
            ((TransitionDrawable) drawable).setCrossFadeEnabled(true);
        }
        Resources resources = mContext.getResources();
        normalIcon = resources.getDrawable(R.drawable.trashcan);
        hoverIcon = resources.getDrawable(R.drawable.trashcan_hover);
        disabledIcon = resources.getDrawable(R.drawable.trashcan_disable);
    }

    /**
     * Clears `deleteView` after handing it off; `onDragStart` sets it again for the next drag.
     */
    private void completeDrop(DragSource source, Object dragInfo) {
        viewManager.removeDroppedItem(source, deleteView, dragInfo);
        deleteView = null;
    }

    // Apps other than the launcher itself are deletable only when the helper allows it; the home
    // screen cannot be deleted from the preview.
    private boolean canDelete(Object info) {
        // Types other than `AppInfo2` and `PreviewItemTag`, such as `FolderInfo`, fall through as
        // deletable.
        boolean drop = true;
        if (info instanceof AppInfo2) {
            AppInfo2 appinfo = (AppInfo2) info;
            // A preset (recommended) app is not installed: it leaves the app list.
            if (appinfo.isShortcut || appinfo.isPreset) {
                drop = true;
            } else {
                // Both checks must pass: an app the loader reports as removable is still refused
                // if its package is the launcher's own.
                drop = BitmapLoader.isRemovable(mContext, info) && !appinfo.componentName.getPackageName().equals("com.baidu.launcher");
            }
        } else if(info instanceof PreviewItemTag) {
            // A preview page is refused only when its original index is the configured home
            // screen.
            drop = ((PreviewItemTag) info).originalIndex != LauncherConfig.homeScreen;
        }
        return drop;
    }

    /**
     * Zero means there is no hint; `acceptDrop` then refuses silently instead of showing a toast.
     */
    private int getHintStringRes(Object info) {
        if (info instanceof PreviewItemTag) {
            return R.string.remove_default_screen;
        }
        return 0;
    }

    /**
     * Both sets are built on first use and reused for every later show and hide.
     */
    private void ensureSetAnimations() {
        if (showAnimation == null) {
            showAnimation = createEnterAnimation();
        }
        if (hideAnimation == null) {
            hideAnimation = createExitAnimation();
        }
    }

    private void ensureFadeAnimations() {
        if (fadeInAnimation == null) {
            fadeInAnimation = new AlphaAnimation(0.0F, 1.0F);
            fadeInAnimation.setDuration(ANIMATION_DURATION);
        }
        if (fadeOutAnimation == null) {
            fadeOutAnimation = new AlphaAnimation(1.0F, 0.0F);
            // Fill-after keeps the handle transparent once the fade ends, until `hide` fades it
            // back in or makes it visible.
            fadeOutAnimation.setFillAfter(true);
            fadeOutAnimation.setDuration(ANIMATION_DURATION);
        }
    }

    private AnimationSet createEnterAnimation() {
        AnimationSet set = new ZoneEnterAnimation();
        set.setInterpolator(new AccelerateInterpolator());
        AlphaAnimation alphaanimation = new AlphaAnimation(0.0F, 1.0F);
        set.addAnimation(alphaanimation);
        // The Y offsets are fractions of the zone's own height. A 60 px tall zone starts 60 px
        // above its place and slides down to it while fading in.
        TranslateAnimation translateanimation = new TranslateAnimation(Animation.ABSOLUTE,
                0.0F, Animation.ABSOLUTE, 0.0F, Animation.RELATIVE_TO_SELF, -1.0F, Animation.RELATIVE_TO_SELF, 0.0F);
        set.addAnimation(translateanimation);
        set.setDuration(ANIMATION_DURATION);
        return set;
    }

    private AnimationSet createExitAnimation() {
        // Built on the same set class as the enter animation, so it shares one interpolator in the
        // same way.
        AnimationSet set = new ZoneEnterAnimation();
        set.setInterpolator(new AccelerateInterpolator());
        AlphaAnimation alphaanimation = new AlphaAnimation(1.0F, 0.0F);
        set.addAnimation(alphaanimation);
        // The reverse slide: it runs from 0 to -1 of the zone's height, so it moves up out of view
        // while fading out.
        TranslateAnimation translateanimation = new ZoneExitTranslateAnimation(Animation.ABSOLUTE,
                0.0F, Animation.ABSOLUTE, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, -1.0F);
        set.addAnimation(translateanimation);
        set.setDuration(ANIMATION_DURATION);
        return set;
    }

    @Override
    public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        // A drop on a zone that is not visible is ignored and nothing is removed.
        if (getVisibility() == VISIBLE) {
            completeDrop(source, dragInfo);
        }
    }

    @Override
    public void onFlingToDelete(DragSource source, Object dragInfo, int x, int y, PointF vec) {
        if (isDropEnabled()) {
            completeDrop(source, dragInfo);
        }
    }

    public void showForDrag(DragSource source, Object dragInfo, int dragAction, boolean animate) {
        // Apps and folders are screened before anything is shown. A folder always passes
        // `canDelete`. Preview pages are not screened here; `acceptDrop` refuses the home screen
        // later.
        if (dragInfo instanceof AppInfo2 || dragInfo instanceof FolderInfo) {
            if (!canDelete(dragInfo)) {
                setVisibility(INVISIBLE);
                return;
            }
        }
        // With null drag info, nothing changes and the zone keeps its current visibility.
        if (dragInfo != null) {
            active = true;
            ensureSetAnimations();
            getLocationOnScreen(location);
            // Screen bounds of the zone: its on-screen top-left corner plus its width (`mRight -
            // mLeft`) and height (`mBottom - mTop`).
            rect.set(location[0], location[1], location[0] + mRight - mLeft, location[1] + mBottom - mTop);
            bringToFront();
            ensureFadeAnimations();
            // Animated shows fade the handle out; otherwise the handle is hidden at once.
            if (animate) {
                startAnimation(showAnimation);
                if (handle != null) {
                    handle.startAnimation(fadeOutAnimation);
                }
            } else if (handle != null) {
                handle.setVisibility(INVISIBLE);
            }
            // Label by item type: shortcuts get the plain delete text, other apps the uninstall
            // text, preview pages and folders their own, and anything else the default.
            int resid = R.string.delete_zone_home;
            if (dragInfo instanceof AppInfo2) {
                AppInfo2 appinfo = (AppInfo2) dragInfo;
                resid = appinfo.isShortcut ? R.string.delete : R.string.delete_zone_launhcher;

            } else if (dragInfo instanceof PreviewItemTag) {
                resid = R.string.delete_zone_preview;
            } else if (dragInfo instanceof FolderInfo) {
                resid = R.string.delete_folder_zone_launhcher;
            }
            label.setText(resid);
            // Resets any hover styling left from a previous drag.
            label.setCompoundDrawablesWithIntrinsicBounds(normalIcon, null, null, null);
            label.setTextColor(Color.WHITE);
            setVisibility(VISIBLE);
        }
    }

    /**
     * Whether or not the zone was active, the handle is made visible and the zone set `GONE`, so
     * calling this twice is harmless.
     */
    public void hide(boolean animate) {
        if (active) {
            active = false;
            if (animate) {
                startAnimation(hideAnimation);
                if (handle != null) {
                    handle.startAnimation(fadeInAnimation);
                }
            }
        }
        if (handle != null) {
            handle.setVisibility(VISIBLE);
        }
        setVisibility(GONE);
    }

    @Override
    public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        // Hover feedback comes from the same rule as `acceptDrop`. A deletable item shows the
        // hover icon in red and tints the dragged image; otherwise the zone shows greyed out.
        if (canDelete(dragInfo)) {
            label.setCompoundDrawablesWithIntrinsicBounds(hoverIcon, null, null, null);
            label.setTextColor(Color.RED);
            dragView.setPaint(paint);
        } else {
            label.setCompoundDrawablesWithIntrinsicBounds(disabledIcon, null, null, null);
            label.setTextColor(Color.DKGRAY);
        }
    }

    @Override
    public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
    }

    @Override
    public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        label.setCompoundDrawablesWithIntrinsicBounds(normalIcon, null, null, null);
        label.setTextColor(Color.WHITE);
        dragView.setPaint(null);
    }

    @Override
    public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        // Both the delete rule and visibility must hold; a refused drop may still show a toast
        // hint.
        boolean accepted = canDelete(dragInfo) && getVisibility() == VISIBLE;
        if (!accepted) {
            int hintRes = getHintStringRes(dragInfo);
            // Only preview pages have a hint, so refused apps are rejected with no message.
            if (hintRes == 0) {
                return false;
            }
            int gravity = Gravity.CENTER_HORIZONTAL;
            // getHintStringRes returns only remove_default_screen or 0, so a shown hint is centred
            // at the top: it appears when the home screen is dropped here.
            int verticalGravity = hintRes != R.string.remove_default_screen ? Gravity.BOTTOM : Gravity.TOP;
            gravity |= verticalGravity;
            Toast toast = Toast.makeText(mContext, hintRes, Toast.LENGTH_SHORT);
            toast.setGravity(gravity, 0, 0);
            toast.show();
        }
        return accepted;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // `label` is only set here, after inflation; `showForDrag` and the drag callbacks rely on
        // it being non-null.
        label = (TextView) findViewById(R.id.delete_zone_icon);
    }

    public void setDeleteView(View view) {
        deleteView = view;
    }

    void setHandle(View view) {
        handle = view;
    }

    public void setViewManager(ViewManager viewmanager) {
        viewManager = viewmanager;
        // Registers on every call, so calling this more than once adds this zone to the
        // controller's lists again.
        viewmanager.getDragController().addDropTarget(this);
        viewmanager.getDragController().addDragListener(this);
    }

    /** Each drag names the view a drop here removes; the zone shows only for deletable items. */
    @Override
    public void onDragStart(View v, DragSource source, Object info, int dragAction, boolean deletable) {
        // The view is recorded even for non-deletable drags, so the latest drag's view is the one
        // a drop removes.
        setDeleteView(v);
        if (deletable) {
            showForDrag(source, info, dragAction, true);
        }
    }

    @Override
    public void onDragEnd() {
        // Every drag end runs the animated hide, whether or not the zone was shown.
        hide(true);
    }

    @Override
    public boolean isDropEnabled() {
        // The fling-to-delete path uses this same visibility check.
        return getVisibility() == VISIBLE;
    }

    /** The zone's slide-and-fade set; its animations share the set's interpolator. */
    private static class ZoneEnterAnimation extends AnimationSet {
        ZoneEnterAnimation() {
            super(true);
        }
    }

    /** The slide of the exit animation, back up by the zone's own height. */
    private static class ZoneExitTranslateAnimation extends TranslateAnimation {
        ZoneExitTranslateAnimation(int fromXType, float fromXValue, int toXType, float toXValue,
                int fromYType, float fromYValue, int toYType, float toYValue) {
            super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue);
        }
    }
}
