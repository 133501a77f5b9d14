/*
 * Slides a panel holding the apps-and-widgets paged view in and out, passes app, widget and
 * event-number updates on to that view, and sends its button clicks to the Launcher. zoom() drives
 * opening and closing: it stores the target zoom, animates translationY or jumps straight there,
 * and onAnimationEnd() then settles visibility and reports the final zoom to the Launcher.
 * appsView is looked up in onFinishInflate(), so setLauncher() must come after inflation.
 * setDragController() and setAddMode() must have been called before a long press starts a drag. In
 * hide mode, updateApps() swaps the bottom tab bar for the hide-app panel.
 */
package com.baidu.launcher2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.PendingIntent;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.launcher.R;

import java.util.ArrayList;

/**
 * Panel that hosts the apps and widgets paged view.
 */
public class AllApps2D extends FrameLayout implements AllAppsView, DragSource, View.OnClickListener {
    private static final String TAG = "Launcher.AllApps2D";

    /**
     * Page types passed to showPages() and onPageTypeChanged(); zoom() always opens on TYPE_APP.
     */
    static final int TYPE_APP = 0;
    static final int TYPE_WIDGET = 1;
    
    // Page type that was shown last
    private int lastActiveType = TYPE_WIDGET;  // 初始默认是widget

    private LauncherEditAddView addMode;
    private Launcher mLauncher;
    private DragController mDragController;

    /**
     * Set when a long press starts a drag, and cleared each time the panel is opened.
     */
    private boolean keepWidgetPreview = false;

    /**
     * Roughly 0 when hidden and 1 when shown. zoom() stores the target before any animation, so
     * isVisible() already reports the target state while the panel is still sliding.
     */
    private float mZoom;
    private AppsCustomizePagedView appsView;
    private View tabBottom;
    private View tabHome;
    private View hideAppPanel;
    private View hideAppTrue;
    private View hideAppCancel;

    public AllApps2D(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Start the view in the gone state
        setVisibility(GONE);
        setSoundEffectsEnabled(false);
    }

    public AllApps2D(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // If the paged view is missing, the exception skips every later lookup. The tab and
        // hide-app views then stay null, and only a log line records it.
        try {
            appsView = (AppsCustomizePagedView) findViewById(R.id.apps_customize_pane_content);
            if (appsView == null) {
                throw new Resources.NotFoundException();
            }
            appsView.setHapticFeedbackEnabled(false);

            tabBottom = findViewById(R.id.all_apps_bottom);
            tabHome = findViewById(R.id.all_apps_tab_home);
            tabHome.setOnClickListener(this);

            // hide applications
            hideAppPanel = findViewById(R.id.hideapp);
            hideAppTrue = findViewById(R.id.hideapp_true_btn);
            hideAppCancel = findViewById(R.id.hideapp_cancel_btn);
            hideAppTrue.setOnClickListener(this);
            hideAppCancel.setOnClickListener(this);
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, "Can't find necessary layout elements for AllApps2D");
        }
    }
    
    @Override
    public void setAddMode(LauncherEditAddView addMode) {
        this.addMode = addMode;
    }

    /**
     * Sets the launcher and sets up the paged view.
     */
    @Override
    public void setLauncher(Launcher launcher) {
        mLauncher = launcher;
        // 可以理解为，appsView的父级是allapps2d
        // 内部的子view就是AppsCustomizePagedView
        appsView.setup(mLauncher, this);
    }

    /**
     * An app with a non-zero counter and a pending intent is started through that intent instead
     * of app.intent. A cancelled pending intent counts as a failed start. The pressed state is set
     * only after a successful start, and only on views that implement PressedView.
     */
    public void onAppClick(View v, ApplicationInfo app) {
        boolean startSuccess;
        if (app.counter != 0 && app.mPendingIntent != null) {
            try {
                app.mPendingIntent.send();
                startSuccess = true;
            } catch (PendingIntent.CanceledException e) {
                Log.e(TAG, "pending intent canceled");
                startSuccess = false;
            }
        } else {
            startSuccess = mLauncher.startActivitySafely(app.intent, app);
        }
        if (startSuccess && v instanceof PressedView) {
            mLauncher.setIconPressed((PressedView) v);
        }
    }

    /**
     * Order matters here. The drag starts first, then the panels switch to add mode, then addMode
     * is handed the dragged item. The drag view is raised last, after the switch has shown add
     * mode.
     */
    public void onItemLongClick(View view, Object data) {
        // drag action 1: copy
        mDragController.startDrag(view, addMode, data, 1,
                mLauncher.getStatusBarHeight());
        keepWidgetPreview = true;
        jumpToAddMode();
        addMode.onDrag(data);
        mDragController.bringDragViewToFront();
    }

    private void jumpToAddMode() {
        // close allapps
        mLauncher.closeAllApps(false);
        // 显示widget mode
        mLauncher.showAllApps(false, true);
    }

    public boolean onLongClick(View view) {
        jumpToAddMode();
        return true;
    }

    @Override
    public void setDragController(DragController dragger) {
        mDragController = dragger;
    }

    @Override
    public void zoom(float zoom, boolean animated) {
        cancelLongPress();
        mZoom = zoom;
        // This reads the mZoom just stored, so a zoom above 0.001 opens the panel and anything at
        // or below that closes it.
        if (isVisible()) {
            getParent().bringChildToFront(this);

            setFocusable(true);
            requestFocus();
            
            int type = TYPE_APP;
            onPageTypeChanged(type);
            showPages(type, false);
            if (animated) {
                enableAndBuildHardwareLayer();
                // Opening places the panel one drag-layer height below its resting place and
                // slides translationY back to 0 over 180 ms. Closing slides it down by its own
                // height over 200 ms.
                int offScreen = mLauncher.getDragLayer().getHeight();
                setTranslationY(offScreen);
                Animator anim = ObjectAnimator.ofFloat(this, "translationY", 0);
                anim.setDuration(180);
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        AllApps2D.this.onAnimationEnd();
                    }
                });
                anim.start();
            } else {
                setTranslationY(0);
                onAnimationEnd();
            }
            // The panel is made visible once the animation is set up. Without animation,
            // onAnimationEnd() has already run and, since the target is visible, it leaves the
            // panel shown.
            keepWidgetPreview = false;
            setVisibility(View.VISIBLE);
        } else {
            if (animated) {
                enableAndBuildHardwareLayer();
                int offScreen = getHeight();
                Animator anim = ObjectAnimator.ofFloat(this, "translationY", offScreen);
                anim.setDuration(200);
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        AllApps2D.this.onAnimationEnd();
                    }
                });
                anim.start();
                
                // The launcher cache is turned on only for an animated close; onAnimationEnd()
                // turns it off again.
                mLauncher.enableCache(true);
            } else {
                onAnimationEnd();
            }
        }
    }

    @Override
    protected void onAnimationEnd() {
        // Snaps mZoom to exactly 0 or 1. For example, zoom(0.5f) gives isVisible() true but
        // isOpaque() false while sliding; here mZoom becomes 1 and isOpaque() turns true. In both
        // cases the hardware layer is dropped and the Launcher is told the final zoom.
        if (!isVisible()) {
            setVisibility(View.GONE);
            setFocusable(false);
            mZoom = 0.0f;
        } else {
            mZoom = 1.0f;
            appsView.flashScrollingIndicator(false);
        }
        setLayerType(View.LAYER_TYPE_NONE, null);
        mLauncher.enableCache(false);
        mLauncher.zoomed(mZoom, mZoom > 0.001f);
    }

    @Override
    public boolean isVisible() {
        return mZoom > 0.001f;
    }

    @Override
    public boolean isOpaque() {
        return mZoom > 0.999f;
    }

    @Override
    public void setApps(ArrayList<ApplicationInfo> apps) {
        appsView.setApps(apps);
    }

    @Override
    public void addApps(ArrayList<ApplicationInfo> apps) {
    }

    @Override
    public void removeApps(ArrayList<ApplicationInfo> apps) {
    }

    @Override
    public void updateApps(ArrayList<ApplicationInfo> apps) {
        // The hide-app panel and the bottom tab bar are shown one at a time. The confirm button is
        // enabled only if at least one app in the list is hidden. For example, three apps with one
        // hidden enables it, while an empty list leaves it disabled.
        boolean isHideMode = AllAppsDelegate.getMode() == AllAppsDelegate.MODE_HIDE;
        hideAppPanel.setVisibility(isHideMode ? View.VISIBLE : View.GONE);
        tabBottom.setVisibility(isHideMode ? View.GONE : View.VISIBLE);

        if (isHideMode) {
            // hide app
            boolean hasValidHideApps = false;
            for (ApplicationInfo info : apps) {
                if (info.isHidden) {
                    hasValidHideApps = true;
                    break;
                }
            }
            updateHideAppsButtons(hasValidHideApps);
        }

        // refresh the paged view
        appsView.updateApps();
    }
    
    public void updateHideAppsButtons(boolean canSave) {
        hideAppTrue.setEnabled(canSave);
    }

    @Override
    public void dumpState() {
    }

    @Override
    public void surrender() {
    }

    @Override
    public void onDropCompleted(View target, boolean success) {
    }

    @Override
    public boolean showOnDropFailureAnimation(Object dragInfo, int[] originatorXY) {
        return false;
    }
    
    /**
     * The layer is built up front only on hardware-accelerated views; onAnimationEnd() resets the
     * layer type to none either way.
     */
    private void enableAndBuildHardwareLayer() {
        // Turn on hardware layers for performance, and then turn them back off when we're done
        if (isHardwareAccelerated()) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
            buildLayer();
        }
    }
    
    // event number 
    public void updateEventNumber (
            ArrayList<EventNumberUtil.EventNumerInfo> eventNumerInfoList) {
        appsView.updateEventNumber(eventNumerInfoList);
    }
    
    // event number
    public void addNewEventInfo (String componentName) {
        appsView.addNewEventInfo(componentName);
    }
    
    @Override
    public void updateWidgets(ArrayList<AppWidgetProviderInfo> widgets) {
        appsView.updateWidgets(widgets);
    }
    
    public void syncWidgetPreview() {
        appsView.syncWidgetPreview();
    }

	@Override
	public void onClick(View v) {
        // The home tab closes all-apps with true. The hide-app confirm and cancel buttons call
        // closeHideApps() with true and false respectively.
        if (v == tabHome) {
            mLauncher.closeAllApps(true);
        } else if (v == hideAppTrue) {
            mLauncher.closeHideApps(true);
        } else if (v == hideAppCancel) {
            mLauncher.closeHideApps(false);
        }
	}

    /**
     * When user is on application/widget tab, this function is called
     * passing parameter type, to distingush widget or application page
     * 
     * @return true if pageType is different from the last selected.
     */
    boolean onPageTypeChanged(int pageType) {
        // Records pageType and returns false when it matches the last one. lastActiveType starts
        // as TYPE_WIDGET, so the first zoom() call passes TYPE_APP and gets true, and later
        // openings get false; zoom() ignores the result.
        boolean typeChanged = true;
        if (lastActiveType == pageType) {
            typeChanged = false;
        } else {
            lastActiveType = pageType;
        }
        return typeChanged;
    }
    
    void showPages(int pageType, boolean animate) {
        appsView.showPages(pageType, animate);
    }
    
    void updateCalendarIcon(Bitmap bitmap) {
        appsView.updateCalendarIcon(bitmap);
    }

    void clearCurrentChanges(boolean needRespect) {
        appsView.clearCurrentChanges(needRespect);
    }
    
    // get current page type
    int getPageType() {
        // This is the type last recorded by onPageTypeChanged(), not one read back from the paged
        // view.
        return lastActiveType;
    }
    
    void changeCurrentPage(int pageIndex) {
        appsView.changeCurrentPage(pageIndex);
    }
}
