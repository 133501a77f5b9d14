/*
 * Runs the workspace edit mode, where a tabbed list of apps, widgets, shortcut activities and
 * folders sits above a ScreenSnapshot strip of screen thumbnails. Items go onto a thumbnail's page
 * either by a tap or by a long-press drag. onFinishInflate wires the list, tabs and snapshot,
 * setViewManager then registers the snapshot as a drop target, and onShow and onHide turn the mode
 * on and off. A tapped app or folder flies across the DragLayer to a free cell found through the
 * ThumbnailGroup, and a static Runnable adds it to the home view when the flight ends. dragView,
 * dropTarget, dropBounds and dropPage carry that pending drop between these steps.
 */
package com.baidu.launcher.ui.editview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.launcher.R;
import com.baidu.launcher.app.LauncherApplication;
import com.baidu.launcher.config.LauncherConfig;
import com.baidu.launcher.data.WidgetPreviewCache;
import com.baidu.launcher.data.ItemDatabase;
import com.baidu.launcher.data.model.AppEvent;
import com.baidu.launcher.data.model.AppInfo2;
import com.baidu.launcher.data.model.AppShortcutInfo;
import com.baidu.launcher.data.model.WidgetInfo;
import com.baidu.launcher.ui.manager.ManagedView;
import com.baidu.launcher.ui.manager.ViewManager;
import com.baidu.launcher.ui.dragdrop.DragController;
import com.baidu.launcher.ui.dragdrop.DragLayer;
import com.baidu.launcher.ui.dragdrop.DragSource;
import com.baidu.launcher.ui.folder.FolderIcon;
import com.baidu.launcher.ui.homeview.HomeView;
import com.baidu.launcher.ui.homeview.Indicator;
import com.baidu.launcher.ui.widget.host.LauncherAppWidgetHost;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The view to edit the workspace: adding apps, widgets, shortcuts and folders to its screens.
 */
public class EditView extends FrameLayout implements ManagedView,
        DragSource {
    /**
     * Set by setViewManager; nearly every method reaches the workspace, drag layer and home view
     * through it, so it must be set before the view is shown.
     */
    ViewManager                    viewManager;
    EditAppsListView               addList;
    ScreenSnapshot                 snapshot;
    View                           appTab;
    private View                   widgetTab;
    private View                   shortcutTab;
    private View                   folderTab;
    /**
     * The highlighted tab, always one of the four keys of tabIndexMap.
     */
    View                           selectedTab;
    /**
     * The list item view that a tap or long press started from; the folder flight starts at its
     * bounds and DropEndCallback reads the app from its tag.
     */
    View                           dropTarget;
    private ObjectAnimator         scaleAnimator;
    private LocalBroadcastManager  broadcastManager;
    boolean                        dropPending  = false;
    /**
     * Drop page read by computeDropPosition; onScreenChanged compares it with the current drop
     * page and shows screen_full when they differ.
     */
    int                            dropPage     = 0;
    private boolean                inDrag       = false;
    /**
     * Maps each tab view to the page type index it shows in addList: app 0, widget 1, shortcut 2,
     * folder 3, filled in onFinishInflate.
     */
    Map                            tabIndexMap  = new HashMap();
    private WidgetRefreshReceiver  refreshReceiver;
    /**
     * The view that flies or is dragged: the list item on a long press, or the bitmap copy made by
     * flyToThumbnail; DropEndCallback removes it and sets it back to null.
     */
    View                           dragView     = null;
    /**
     * Scale returned by computeDropScale; negative means no free cell, otherwise it is the end
     * scale passed to animateViewToPosition.
     */
    private float                  dropProgress = 0;
    /**
     * Copy of the five-int drop position: [0] the page, [1] and [2] the cell coordinates, [3] and
     * [4] the point in the drag layer where the flight ends.
     */
    int[]                          dropBounds   = null;

    /**
     * Each constructor creates the receiver, because onShow registers it and onHide unregisters it
     * whichever constructor built the view.
     */
    public EditView(Context context) {
        super(context);
        refreshReceiver = new WidgetRefreshReceiver(this);
    }

    public EditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshReceiver = new WidgetRefreshReceiver(this);
    }

    public EditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        refreshReceiver = new WidgetRefreshReceiver(this);
    }

    /**
     * Handles only the system-widget entry, a WidgetInfo of type -1. It allocates a new app widget
     * id from a LauncherAppWidgetHost, starts the platform's APPWIDGET_PICK activity for a result
     * with that id, and returns true. Any other tag returns false, so the caller goes on to place
     * the item itself.
     */
    private boolean launchWidgetPicker(Object tag) {
        boolean started;

        if (tag instanceof WidgetInfo && ((WidgetInfo) tag).type == -1) {
            Intent intent;
            LauncherAppWidgetHost host = new LauncherAppWidgetHost(
                    getContext().getApplicationContext(), 1024);
            int appWidgetId = host.allocateAppWidgetId();
            intent = new Intent("android.appwidget.action.APPWIDGET_PICK");
            intent.putExtra("appWidgetId", appWidgetId);
            ((Activity) getContext()).startActivityForResult(intent, 3);
            started = true;
        } else {
            started = false;
        }
        return started;
    }

    /**
     * Scales the whole view from scaleFactor down to 1 over 300 ms, so it starts enlarged and
     * settles around a pivot tied to the current screen's thumbnail. It cancels running animations
     * first. While the thumbnail group has no width yet it returns without animating, so a
     * PostEnterRunnable call that still finds width 0 shows no scale-in.
     */
    final void animateIn() {
        final ScaleAnimation anim;
        float[] pivot;
        float scaleFactor;
        int viewWidth;
        int viewHeight;
        int curPage;
        int thumbWidth;
        int thumbHeight;
        cancelAnimations();
        ThumbnailGroup group = snapshot.getThumbnailGroup();

        if (group.getThumbnailWidth() == 0) {
            return;
        }
        curPage = viewManager.getWorkspace().getCurrentScreen();
        thumbWidth = group.getThumbnailWidth();
        thumbHeight = group.getThumbnailHeight();
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        // The larger thumbnail-to-view ratio wins, so a thumbnail-sized area scaled by the factor
        // just fits the view. For example, a 480x800 view with 120x160 thumbnails gives ratios
        // 0.25 and 0.2, so scaleFactor is 1/0.25 = 4.
        scaleFactor =    1/(Math.max(((float) thumbWidth) / viewWidth,
                ((float) thumbHeight) / viewHeight));
        pivot = new float[2];
        // The first and last screens scale from their side of the thumbnail strip.
        if (curPage == 0) {
            // Page 0 puts the pivot at half the gap between the thumbnail width and the scaled
            // view width, plus 16. Page 8 mirrors that from the right edge, and any other page
            // pivots on the centre.
            pivot[0] = (thumbWidth - group.getThumbnailScale() * viewWidth)
                    / 2.0F + 16.0F;
        } else if (curPage == 8) {
            pivot[0] = viewWidth
                    - 16
                    - (thumbWidth - group.getThumbnailScale() * viewWidth)
                    / 2.0F;
        } else {
            pivot[0] = viewWidth / 2.0F;
        }
        // The pivot sits below the view's bottom edge, lowered further by the manager's bottom
        // offset.
        pivot[1] = viewManager.getBottomOffset() + viewHeight;

        // On ICS and later, the property animator changes scaleX and scaleY itself, and
        // AnimatorEndListener sets both back to 1 when it ends or is cancelled. Older releases use
        // a tween with absolute pivot coordinates, which ScaleAnimationEndListener clears.
        if (LauncherApplication.isIceCreamSandwichOrLater()) {
            setPivotX(pivot[0]);
            setPivotY(pivot[1]);
            PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(
                    "scaleX", scaleFactor, 1);
            PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(
                    "scaleY", scaleFactor, 1);
            scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(this,
                    pvhX, pvhY);
            scaleAnimator.setDuration(300L);
            scaleAnimator.setInterpolator(new DecelerateInterpolator(2));
            scaleAnimator.addListener(new AnimatorEndListener(this));
            scaleAnimator.start();
        } else {
            anim = new ScaleAnimation(scaleFactor, 1, scaleFactor, 1,
                    pivot[0], pivot[1]);
            anim.setDuration(300L);
            anim.setInterpolator(new DecelerateInterpolator(2));
			anim.setAnimationListener(new ScaleAnimationEndListener(this));
            startAnimation(anim);
			
        }
    }

    /**
     * Clears the background of all four tabs before highlighting the given one, so exactly one tab
     * looks pressed. Only when animate is true is the list switched to the tab's page type;
     * onPageTypeChanged passes false because the list has already switched itself.
     */
    final void selectTab(View tab, boolean animate) {
        selectedTab = tab;
        Iterator iterator = tabIndexMap.keySet().iterator();

        while (iterator.hasNext()) {
            View v = (View) iterator.next();
            v.setBackgroundDrawable(null);
        }

        selectedTab.setBackgroundResource(
                R.drawable.launcher_edit_add_pages_button_pressed);

        if (animate) {
            // The tab must be a key of tabIndexMap, or the lookup returns null and unboxing it
            // throws.
            addList.switchToPageType(((Integer) tabIndexMap.get(selectedTab)).intValue(),
                    true);
        }
    }

    /**
     * Without the scale-in, ShowEditRunnable reveals the thumbnail strip. It is posted at once on
     * ICS and later, and after 100 ms on older releases.
     */
    final void startEnterAnimation() {
        int delay = (LauncherApplication.isIceCreamSandwichOrLater())
                ? 0 : 100;
        postDelayed(new ShowEditRunnable(this), delay);
    }

    /**
     * Cancelling a started animator runs AnimatorEndListener, which puts the scale back at 1. The
     * field is then cleared, so a second call leaves it alone.
     */
    private void cancelAnimations() {
        clearAnimation();

        if (scaleAnimator != null) {
            scaleAnimator.cancel();
            scaleAnimator = null;
        }

        addList.stopAnimations();
    }

    /**
     * Finds the free cell on the current drop page for dragView and stores the result for
     * onScreenChanged and DropEndCallback: dropPage, the returned scale in dropProgress and the
     * five-int position in dropBounds. A negative return means no free cell, which flyToThumbnail
     * reports with screen_is_full.
     */
    public float computeDropPosition() {
        int[] newPos = new int[5];
        dropPage = snapshot.getThumbnailGroup().getCurrentDropPage();
        dropProgress = snapshot.getThumbnailGroup().computeDropScale(
                dragView, null, newPos, dropPage);
        dropBounds = newPos.clone();
        return dropProgress;
    }

    @Override
    public View createMenuView(View.OnClickListener listener) {
        return null;
    }

    @Override
    public void onWorkspaceChanged(int screen) {
        snapshot.scrollToPage(screen);
    }

    public void dropIntent(Intent intent) {
        // Only the sign of the free space is checked here; AddIntentRunnable picks the actual cell
        // 500 ms later.
        if (viewManager.getScreenHelper().getFreeSpace() > 0) {
            postDelayed(new AddIntentRunnable(this, intent), 500L);
        } else {
            Toast.makeText(mContext, R.string.screen_is_full, Toast.LENGTH_SHORT)
                    .show();
            viewManager.getScreenHelper().showScreen(0);
        }
    }

    /**
     * Animates v in the drag layer from clone's current rectangle to a rectangle of the same size
     * whose top-left is originalPos[0], originalPos[1], then runs onCompleteRunnable. With a null
     * clone nothing animates and onCompleteRunnable is not run.
     */
    public void animateDrop(View clone, View v, int[] originalPos, Runnable onCompleteRunnable,
                            float finalScaleFactor) {
        if (clone != null) {
            Rect from = new Rect();
            DragLayer dragLayer = viewManager.getDragLayer();
            dragLayer.getDescendantRect(clone, from);
            Rect to = new Rect(originalPos[0], originalPos[1],
                    originalPos[0] + clone.getWidth(),
                    originalPos[1] + clone.getHeight());
            dragLayer.animateView(v, from, to, 1,
                    finalScaleFactor, -1, null, null, onCompleteRunnable,
                    false);
        }
    }

    @Override
    public void onDropCompleted(View v, boolean isAnimated) {
        DragController dc = viewManager.getDragController();

        // The controller's drag view is shown, not the passed view.
        dc.getDragView().setVisibility(View.VISIBLE);

        fadeInView(dc.getDragView(), isAnimated);

        snapshot.getThumbnailGroup().refreshPreviews(dc.getDragInfo(), true);
    }

    @Override
    public void onAppEvent(AppEvent item, Intent intent) {
        int[] dropPos = new int[5];
        // The icon is built against the workspace screen of the thumbnail drop page, not against
        // the screen the workspace shows.
        FolderIcon folderIcon = FolderIcon.create(R.layout.folder_icon, getContext(),
                (ViewGroup) viewManager.getWorkspace().getChildAt(getCurrentPage()), item);


        ThumbnailGroup group = snapshot.getThumbnailGroup();
        int curPage = group.getCurrentDropPage();
        float scaleFactor = snapshot.getThumbnailGroup()
                .computeDropScale(folderIcon, item, dropPos, curPage);

        if (scaleFactor < 0) {
            Toast.makeText(getContext(),
                    R.string.screen_is_full, Toast.LENGTH_SHORT).show();
        } else {
            // The page is read before computeDropScale and compared after it, because the call can
            // change the current drop page; a change brings the screen_full toast.
            if (curPage != group.getCurrentDropPage()) {
                Toast.makeText(getContext(), R.string.screen_full,
                        Toast.LENGTH_SHORT).show();
            }

            FolderDropRunnable r = new FolderDropRunnable(this,
                    item, dropPos);
            // Gives the icon a size to draw at during the flight, which starts at dropTarget's
            // rectangle.
            folderIcon.layout(dropTarget.getLeft(), dropTarget.getTop(),
                    dropTarget.getRight(), dropTarget.getBottom());
            animateDrop(dropTarget, folderIcon,
                    new int[]{dropPos[3], dropPos[4]}, r,
                    scaleFactor);
        }
    }

    @Override
    public void onShow(boolean animated, Object extra) {
        if (extra != null && extra instanceof WidgetInfo) {
            selectTab(widgetTab, true);
        } else {
            selectTab(appTab, true);
        }

        addList.setExtra(extra);
        addList.reloadPages(false);
        setVisibility(View.VISIBLE);
        broadcastManager.registerReceiver(refreshReceiver, new IntentFilter(
                "action_widget_refresh"));
        snapshot.layoutPreviews(-1);
        ThumbnailGroup group = snapshot.getThumbnailGroup();
        group.syncWithWorkspace();

        if (animated) {
            if (group.getThumbnailWidth() == 0) {
                post(new PostEnterRunnable(this));
            } else {
                animateIn();
            }
        } else {
            cancelAnimations();
            startEnterAnimation();
        }
    }

    @Override
    public boolean showOnDropFailureAnimation(Object dragInfo, int[] lastTouch) {
        return true;
    }

    @Override
    public void onBack() {
        ThumbnailGroup group = snapshot.getThumbnailGroup();
        viewManager.showView(R.id.home, group.createDropTarget(-1));
    }

    /**
     * With -1, which flyToThumbnail passes, dragView flies to dropBounds[3], dropBounds[4] at
     * scale dropProgress and DropEndCallback then adds the app. Any other value only clears
     * dropPending. If the drop page has moved since computeDropPosition, screen_full is shown
     * first.
     */
    public void onScreenChanged(int newScreenIndex) {
        if (newScreenIndex != -1) {
            dropPending = false;
        } else {
            DropEndCallback callback = new DropEndCallback(this);
            if (dropPage != snapshot.getThumbnailGroup()
                    .getCurrentDropPage()) {
                Toast.makeText(getContext(), R.string.screen_full,
                        Toast.LENGTH_SHORT).show();
            }

            // Without bounds or a flying view nothing animates and DropEndCallback does not run.
            if (dropBounds != null && dragView != null) {
                DragLayer dl = viewManager.getDragLayer();
                dl.animateViewToPosition(dragView,
                        new int[]{dropBounds[3], dropBounds[4]},
                        callback, dropProgress);
            }
        }
    }

    /**
     * A null view is ignored. Without animation, any animation running on the view is cleared so
     * it shows at once, fully opaque and at full size.
     */
    public void fadeInView(View v, boolean animated) {
        if (v != null) {
            v.setVisibility(View.VISIBLE);

            if (animated) {
                AnimationSet as = new AnimationSet(true);
                AlphaAnimation alpha = new AlphaAnimation(0, 1);
                // The 0.3-to-1 scale grows from the view's centre together with a 0-to-1 fade
                // over 500 ms.
                ScaleAnimation scale = new ScaleAnimation(0.3F, 1, 0.3F, 1, Animation.RELATIVE_TO_SELF,
                        0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                as.addAnimation(alpha);
                as.addAnimation(scale);
                as.setDuration(500L);
                v.startAnimation(as);
            } else {
                v.clearAnimation();
            }
        }
    }

    @Override
    public void onHide(boolean animated, Object extra) {
        cancelAnimations();
        addList.setExtra(null);
        setVisibility(View.GONE);
        addList.reset();
        WidgetPreviewCache.getInstance(getContext()).clear();
        viewManager.onEditViewHidden();
        broadcastManager.unregisterReceiver(refreshReceiver);
    }

    public void setPreviewPage(int pageIndex) {
        snapshot.getThumbnailGroup().setCurrentDropPage(pageIndex);
    }

    @Override
    public void onMenuItemClick(View v) {

    }

    public void scrollThumbnail(int page) {
        snapshot.getThumbnailGroup().scrollToPage(page);
    }

    @Override
    public void onHomePressed(boolean isFromTop) {
        ThumbnailGroup group = snapshot.getThumbnailGroup();

        // Unlike onBack, which passes -1, this targets the configured default screen.
        viewManager.showView(R.id.home, group.createDropTarget(
                LauncherConfig.homeScreen));
    }

    /**
     * The page chosen in the thumbnail strip, which can differ from the workspace's current screen
     * that animateIn uses.
     */
    public int getCurrentPage() {
        return snapshot.getThumbnailGroup().getCurrentDropPage();
    }

    public int getID() {
        return R.id.edit_view;
    }

    @Override
    public void onDragStart() {
    }

    @Override
    public void onDragEnd() {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addList = (EditAppsListView) findViewById(R.id.view_add_list_pane);
        Indicator indicator = (Indicator) findViewById(R.id.launcher_edit_indicator);
        addList.setIndicator(indicator);
        addList.setListener(new AppsListListener(this));
        snapshot = (ScreenSnapshot) findViewById(R.id.view_edit_snapshot);
        appTab = findViewById(R.id.launcher_edit_tab_app);
        widgetTab = findViewById(R.id.launcher_edit_tab_widget);
        shortcutTab = findViewById(R.id.launcher_edit_tab_shortcut);
        folderTab = findViewById(R.id.launcher_edit_tab_folder);
        tabIndexMap.clear();
        tabIndexMap.put(appTab, 0);
        tabIndexMap.put(widgetTab, 1);
        tabIndexMap.put(shortcutTab, 2);
        tabIndexMap.put(folderTab, 3);
        OnClickListener click = new TabClickListener(this);
        appTab.setOnClickListener(click);
        widgetTab.setOnClickListener(click);
        shortcutTab.setOnClickListener(click);
        folderTab.setOnClickListener(click);
        broadcastManager = LocalBroadcastManager.getInstance(getContext());
    }

    @Override
    public boolean isFlingToDeleteEnabled() {
        return false;
    }

    /**
     * Must follow onFinishInflate, since it registers snapshot, found there, as a drop target of
     * the drag controller.
     */
    public void setViewManager(ViewManager viewManager) {
        this.viewManager = viewManager;
        this.viewManager.getDragController().addDropTarget(snapshot);
    }

    /** A widget refresh (local broadcast action_widget_refresh) loads the edit list again. */
    static class WidgetRefreshReceiver extends BroadcastReceiver {
        private final EditView view;

        WidgetRefreshReceiver(EditView view) {
            this.view = view;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            view.addList.loadPages(true);
        }
    }

    /** The scale-in ended or was cancelled: the view is left at full size. */
    static class AnimatorEndListener extends AnimatorListenerAdapter {
        private final EditView view;

        AnimatorEndListener(EditView view) {
            this.view = view;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            view.setScaleX(1f);
            view.setScaleY(1f);
        }
    }

    /** The scale-in tween (before Ice Cream Sandwich) ended: it is cleared from the view. */
    static class ScaleAnimationEndListener implements Animation.AnimationListener {
        private final EditView view;

        ScaleAnimationEndListener(EditView view) {
            this.view = view;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            view.clearAnimation();
        }
    }

    /** Shown without the scale-in: the thumbnail strip slides in, the page chosen in onShow kept. */
    static class ShowEditRunnable implements Runnable {
        private final EditView view;

        ShowEditRunnable(EditView view) {
            this.view = view;
        }

        @Override
        public void run() {
            ThumbnailGroup group = view.snapshot.getThumbnailGroup();
            // The page is read before reveal and set again after it, so the strip ends on the page
            // onShow left even if reveal moves it.
            int page = group.getCurrentDropPage();
            group.reveal();
            group.setCurrentDropPage(page);
        }
    }

    /** Scales the view in once its thumbnails have a size. */
    static class PostEnterRunnable implements Runnable {
        private final EditView view;

        PostEnterRunnable(EditView view) {
            this.view = view;
        }

        @Override
        public void run() {
            view.animateIn();
        }
    }

    /**
     * Places the shortcut that a create-shortcut activity returned (name, intent and icon extras)
     * on a free cell of the selected page or of the pages next to it.
     */
    static class AddIntentRunnable implements Runnable {
        private final EditView view;
        private final Intent intent;

        AddIntentRunnable(EditView view, Intent intent) {
            this.view = view;
            this.intent = intent;
        }

        @Override
        public void run() {
            ThumbnailGroup group = view.snapshot.getThumbnailGroup();
            int[] pos = new int[5];
            // A negative scale means no free cell was found, and nothing is stored.
            if (group.computeDropScale(view.snapshot, null, pos, group.getCurrentDropPage()) < 0) {
                Toast.makeText(view.getContext(), R.string.screen_is_full, Toast.LENGTH_SHORT).show();
                return;
            }
            // The shortcut is stored at page pos[0], cell pos[1], pos[2] before its bubble view is
            // added there with a 1x1 span; then that page's thumbnail is laid out again.
            AppShortcutInfo info = ItemDatabase.getInstance(view.getContext()).insertShortcut(intent,
                    pos[0], pos[1], pos[2], false);
            view.viewManager.getWorkspace().addInScreen(
                    view.viewManager.getHomeView().createBubbleView(info), pos[0], pos[1], pos[2], 1, 1);
            view.snapshot.layoutPreviews(pos[0]);
        }
    }

    /** The folder flown to its thumbnail goes on page dropPos[0], cell dropPos[1], dropPos[2]. */
    static class FolderDropRunnable implements Runnable {
        private final EditView view;
        private final AppEvent item;
        private final int[] dropPos;

        FolderDropRunnable(EditView view, AppEvent item, int[] dropPos) {
            this.view = view;
            this.item = item;
            this.dropPos = dropPos;
        }

        @Override
        public void run() {
            view.viewManager.getHomeView().addItemAt(item, dropPos[0], dropPos[1], dropPos[2]);
            view.snapshot.layoutPreviews(dropPos[0]);
        }
    }

    /**
     * The tapped app has flown to its thumbnail: the flying copy goes and the app is put on the
     * page and cell that computeDropPosition found.
     */
    static class DropEndCallback implements Runnable {
        private final EditView view;

        DropEndCallback(EditView view) {
            this.view = view;
        }

        @Override
        public void run() {
            // The flying copy leaves the drag layer before the real app is added. dropTarget's tag
            // must be the tapped AppInfo2, and dropBounds must have been set by
            // computeDropPosition.
            view.viewManager.getDragLayer().removeView(view.dragView);
            view.dragView = null;
            int[] at = view.dropBounds;
            view.viewManager.getHomeView().addAppInfoAt((AppInfo2) view.dropTarget.getTag(), at[0], at[1],
                    at[2]);
            view.snapshot.layoutPreviews(at[0]);
        }
    }

    /** A tab shows its page type in the list. */
    static class TabClickListener implements View.OnClickListener {
        private final EditView view;

        TabClickListener(EditView view) {
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            view.selectTab(v, true);
        }
    }

    /**
     * Taps and long presses on the list's items. A tap puts the item on the selected page: an app
     * flies to a free cell of it, a widget is placed (the system entry opens the widget picker), a
     * shortcut activity is asked for its shortcut and a folder is copied to home. A long press
     * drags an app, widget or shortcut activity onto a thumbnail.
     */
    static class AppsListListener implements EditActionListener {
        private final EditView view;

        AppsListListener(EditView view) {
            this.view = view;
        }

        @Override
        public void onPageTypeChanged(int pageType) {
            // Checks every tab and selects the one whose index matches, without animate so the
            // list is left as it is; an unknown page type selects nothing.
            for (Object tab : view.tabIndexMap.keySet()) {
                if (((Integer) view.tabIndexMap.get(tab)).intValue() == pageType) {
                    view.selectTab((View) tab, false);
                }
            }
        }

        @Override
        public boolean onItemLongClick(View v, Object tag) {
            // && binds tighter than ||, so apps and shortcut activities always drag, while a
            // WidgetInfo drags only when its type is not -1. The system-widget entry therefore
            // returns false.
            boolean draggable = tag instanceof AppInfo2 || tag instanceof ResolveInfo
                    || tag instanceof WidgetInfo && ((WidgetInfo) tag).type != -1;
            if (draggable) {
                // The pressed view is both the drag view and the drop target. The thumbnails are
                // refreshed with false here, paired with the true that onDropCompleted passes.
                view.dragView = v;
                view.dropTarget = v;
                view.viewManager.getDragController().startDrag(v, view, tag, 0,
                        view.viewManager.getStatusBarHeight(), true, false);
                view.snapshot.getThumbnailGroup().refreshPreviews(tag, false);
            }
            return draggable;
        }

        @Override
        public void onItemClick(View v, Object tag) {
            // The picker check comes first because the system-widget entry is also a WidgetInfo
            // and would otherwise become the pending widget.
            if (view.launchWidgetPicker(tag)) {
                return;
            }
            HomeView home = view.viewManager.getHomeView();
            if (tag instanceof WidgetInfo) {
                home.setPendingInfo((WidgetInfo) tag);
                view.snapshot.layoutPreviews(-1);
            } else if (tag instanceof ResolveInfo) {
                home.addShortcut((ResolveInfo) tag);
            } else if (tag instanceof AppEvent) {
                view.dropTarget = v;
                view.onAppEvent((AppEvent) tag, null);
            } else if (tag instanceof AppInfo2) {
                flyToThumbnail(v);
            }
        }

        /** A copy of the app's cell in the drag layer flies to the free cell's thumbnail. */
        private void flyToThumbnail(View v) {
            DragLayer layer = view.viewManager.getDragLayer();
            Rect r = new Rect();
            layer.getDescendantRect(v, r);
            // Bitmap.createBitmap rejects a zero width or height, so an item that has not been
            // measured still gets a 1x1 bitmap.
            Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()),
                    Bitmap.Config.ARGB_8888);
            v.draw(new Canvas(b));
            ImageView copy = new ImageView(view.getContext());
            copy.setImageBitmap(b);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(r.width(), r.height());
            lp.leftMargin = r.left;
            lp.topMargin = r.top;
            layer.addView(copy, lp);
            // The copy is laid out at its rectangle at once so it has its place and size before
            // the flight starts, without waiting for a layout pass.
            copy.layout(r.left, r.top, r.right, r.bottom);
            view.dragView = copy;
            view.dropTarget = v;
            // When no cell is free the copy is removed again; otherwise onScreenChanged(-1) flies
            // it and DropEndCallback puts the app down.
            if (view.computeDropPosition() < 0) {
                layer.removeView(copy);
                view.dragView = null;
                Toast.makeText(view.getContext(), R.string.screen_is_full, Toast.LENGTH_SHORT).show();
            } else {
                view.onScreenChanged(-1);
            }
        }
    }
}
