/*
 * Runs the launcher's edit-mode "add" panel: a strip of workspace screen thumbnails above a grid
 * of installed apps, from which the user long-presses an app to drag it onto a screen. The view is
 * built hidden, and onFinishInflate binds its child views. setLauncher, setWorkspace,
 * setDeleteZone, setDragController and setApps must all be called before zoom or any touch
 * handling, because those paths use the injected references directly. A drag can start from a
 * long-press in the grid or arrive from outside through onDrag. Both record lastDragObj, which
 * zoom-out and uninstall failure later use to make the hidden grid cell visible again.
 */
package com.baidu.launcher2;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.launcher.R;
import com.baidu.launcher.ui.common.ActionTextView;

import java.util.ArrayList;
import java.util.List;

public class LauncherEditAddView extends RelativeLayout implements View.OnClickListener,
        AdapterView.OnItemLongClickListener, DragSource, AdapterView.OnItemClickListener {
    private static final String TAG = "Launcher_Edit_Add_View";

    /**
     * Animation types for zoom. With ANIM_TYPE_MENU, showing slides the bottom tab up and hiding
     * plays the workspace's return animation. ANIM_TYPE_LAUNCHER skips both; either value is also
     * passed on to thumbnailGroup.onShow.
     */
    public static final int ANIM_TYPE_MENU = 0;
    public static final int ANIM_TYPE_LAUNCHER = 1;

    private ThumbnailGroup thumbnailGroup;
    private ImageView thumbnailPrevious;
    private ImageView thumbnailNext;
    private GridView allAppView;
    private ImageView tabDone;
    private View bottomTab;
    private AnimatorSet switchAnim;
    private DeleteZone deleteZone;

    /**
     * The same list object backs mWidgetsAadapter, so updateWidgets refills it in place instead of
     * replacing it.
     */
    private ArrayList<AppWidgetProviderInfo> mWidgetsList;
    private ArrayList<ApplicationInfo> mAllAppsList;
    private AppsAdapter mAppsAdapter;
    private WidgetsAdapter mWidgetsAadapter;
    private final LayoutInflater mInflater;
    private Launcher mLauncher;
    private DragController dragController;
    /**
     * The last value passed to zoom; isVisible counts anything above 0.001 as showing.
     */
    private float mZoom;
    /**
     * Set to true only by onDrag, and cleared by the next showOnDropFailureAnimation or grid
     * long-press, so only externally started drags get their return point recomputed.
     */
    private boolean dragFromOtherMode = false;

    private View lastActiveTab;
    /**
     * The item of a drag that arrived through onDrag, cleared in onDropCompleted. While it is set,
     * both adapters keep its cell hidden or dimmed even after the grid rebinds views.
     */
    private Object dragObj;
    /**
     * The most recent dragged item from either path. It is not cleared on drop, so zoom-out and
     * onUninstallFailed can still re-show its cell.
     */
    private Object lastDragObj;

    /**
     * Returns true without starting a drag, so long presses are swallowed while
     * enableLongPress(false) is in effect.
     */
    private EmptyLongClickListener emptyLongClickListener;

    /**
     * One toast is kept and reused, so repeated taps replace its text instead of queuing new
     * toasts.
     */
    private Toast toast;
    private Workspace mWorkspace;

    /**
     * defStyle is ignored; this delegates to the two-argument constructor.
     */
    public LauncherEditAddView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    public LauncherEditAddView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The panel stays hidden until zoom(1.0f) makes it visible.
        setVisibility(View.GONE);

        mInflater = LayoutInflater.from(context);

        mWidgetsList = new ArrayList<AppWidgetProviderInfo>();
        mWidgetsAadapter = new WidgetsAdapter(context, mWidgetsList);
        // With notify-on-change off, edits to mWidgetsList through the adapter do not redraw on
        // their own; syncWidgetPreview does the refresh explicitly.
        mWidgetsAadapter.setNotifyOnChange(false);

        emptyLongClickListener = new EmptyLongClickListener();

        switchAnim = new AnimatorSet();
    }

    @Override
    protected void onFinishInflate() {
        // If a lookup throws Resources.NotFoundException, the remaining bindings are skipped and
        // only a log line is written.
        try {
            thumbnailPrevious = (ImageView) findViewById(R.id.thumbnail_previous);
            thumbnailNext = (ImageView) findViewById(R.id.thumbnail_next);
            thumbnailGroup = (ThumbnailGroup) findViewById(R.id.thumbnail_group);
            // The thumbnail group receives the previous/next arrow views and a back reference to
            // this panel.
            thumbnailGroup.setIndicators(thumbnailPrevious, thumbnailNext);
            thumbnailGroup.setContaniner(this);

            allAppView = (GridView) findViewById(R.id.launcher_edit_app);
            allAppView.setOnItemClickListener(this);
            allAppView.setOnItemLongClickListener(this);
            allAppView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            allAppView.setHapticFeedbackEnabled(false);

            bottomTab = findViewById(R.id.launcher_edit_bottom);
            tabDone = (ImageView) findViewById(R.id.launcher_edit_tab_done);
            tabDone.setOnClickListener(this);

        } catch (Resources.NotFoundException e) {
            Log.e(TAG, "Can't find necessary layout elements for LauncherEditAddView");
        }
    }


    /**
     * Swaps the grid's long-press listener. The empty listener still returns true, so the press is
     * consumed but no drag starts.
     */
    private void enableLongPress(boolean enable) {
        allAppView.setOnItemLongClickListener(
                enable ? this : emptyLongClickListener);
    }

    /**
     * Keeps the caller's list by reference and builds a fresh adapter. Later changes to that list
     * show up only after updateApps invalidates the grid.
     */
    protected void setApps(ArrayList<ApplicationInfo> list) {
        mAllAppsList = list;

        mAppsAdapter = new AppsAdapter(getContext(), mAllAppsList);
        mAppsAdapter.setNotifyOnChange(false);
        allAppView.setAdapter(mAppsAdapter);
    }

    public void onClick(View v) {
        // The done button is the only view registered with this listener. It finalises the
        // thumbnails before closing all-apps and leaving add mode.
        if (v == tabDone) {
            thumbnailGroup.done();

            mLauncher.closeAllApps(true);
            mLauncher.exitAddMode();
        }
    }

    protected void setWorkspace(Workspace w) {
        mWorkspace = w;
        thumbnailGroup.setWorkspace(w);
    }

    protected void updateApps() {
        mAppsAdapter.notifyDataSetInvalidated();
    }

    /**
     * Copies the entries into the existing list so the widgets adapter keeps its backing object.
     * No refresh happens here; call syncWidgetPreview afterwards.
     */
    protected void updateWidgets(ArrayList<AppWidgetProviderInfo> list) {
        mWidgetsList.clear();
        for (AppWidgetProviderInfo info: list) {
            mWidgetsList.add(info);
        }
    }

    protected void syncWidgetPreview() {
        mWidgetsAadapter.notifyDataSetInvalidated();
        // Turns automatic notification off again, so later list edits still wait for the next
        // explicit sync.
        mWidgetsAadapter.setNotifyOnChange(false);
    }

    /**
     * Only exactly 1.0f shows the panel, and any other value hides it. When showing, it enters
     * fullscreen, refreshes thumbnails with -1, raises itself above its siblings, then becomes
     * visible. When hiding, it first restores the last dragged cell and, for menu animation, hands
     * the workspace the thumbnail's screen rectangle before going GONE.
     */
    public void zoom(float zoom, int animType) {
        mZoom = zoom;

        // Cancels any view animation still running on the panel before switching state.
        clearAnimation();

        if (zoom == 1.0f) {
            mLauncher.enterFullscreen();
            thumbnailGroup.updateThumbnail(-1);
            getParent().bringChildToFront(this);
            thumbnailGroup.onShow(animType);
            if (animType == ANIM_TYPE_MENU) {
                // Slides the bottom tab from one full height below its place back to rest over 400
                // ms. For example, a tab 120 px tall starts 120 px lower.
                TranslateAnimation dockAnimation =
                        new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0,
                                TranslateAnimation.RELATIVE_TO_SELF, 1,
                                TranslateAnimation.RELATIVE_TO_SELF, 0);
                dockAnimation.setInterpolator(new DecelerateInterpolator(1f));
                dockAnimation.setDuration(400);

                bottomTab.startAnimation(dockAnimation);
            }

            setVisibility(View.VISIBLE);
        } else {
            mLauncher.exitFullscreen();
            // Makes the last dragged app cell visible again, with no animation, before the panel
            // hides.
            showDraggedView(lastDragObj, false);
            if (animType == ANIM_TYPE_MENU) {
                int index = mWorkspace.getCurrentScreen();
                // Takes the thumbnail at the workspace's current screen index, so thumbnails must
                // be ordered the same way as screens.
                View chlid = thumbnailGroup.getChildAt(index);
                int[] loc = new int[2];
                chlid.getLocationOnScreen(loc);
                // Builds the thumbnail's on-screen bounds. For example, loc (40, 300) with a
                // 200x150 child gives RectF(40, 300, 240, 450).
                RectF rect = new RectF(loc[0], loc[1], loc[0] + chlid.getWidth(), loc[1] + chlid.getHeight());
                mWorkspace.showAnimation(rect, index);
            }
            setVisibility(View.GONE);
        }

        mLauncher.zoomed(mZoom, false);
    }

    public void setLauncher(Launcher launcher) {
        mLauncher = launcher;
        thumbnailGroup.setLauncher(mLauncher);
    }

    public void setDeleteZone(DeleteZone deleteZone) {
        this.deleteZone = deleteZone;
        // The bottom tab becomes the delete zone's handle.
        deleteZone.setHandle(bottomTab);
    }

    public void setDragController(DragController dragger) {
        dragController = dragger;
        // The top thumbnail area is registered as a drop target, so dragged apps can land on a
        // screen thumbnail.
        dragController.addDropTarget((ThumbnailTopLayout) findViewById(R.id.launcher_edit_top));
    }

    /**
     * Clean-up is the same whether the drop succeeded or not. lastDragObj is kept for later
     * restoring.
     */
    public void onDropCompleted(View target, boolean success) {
        deleteZone.onDragEnd(true);
        thumbnailGroup.updateStatus(null, true);
        dragObj = null;
    }

    /**
     * Only drags started through onDrag get their return point moved; originatorXY is changed in
     * place. The method always returns true.
     */
    public boolean showOnDropFailureAnimation(Object dragInfo, int[] originatorXY) {
        if (dragFromOtherMode) {
            dragFromOtherMode = false;
            if (dragInfo instanceof ApplicationInfo) {
                View view = allAppView.findViewWithTag(dragInfo);
                if (view != null) {
                    view.getLocationOnScreen(originatorXY);
                    if (view instanceof TextView) {
                        TextView tv = (TextView)view;
                        // Index 1 of the compound drawables is the top icon that AppsAdapter sets
                        // on each cell.
                        Drawable d = tv.getCompoundDrawables()[1];
                        originatorXY[1] += tv.getPaddingTop();
                        // This aligns the drag view's centre over the icon. For example, a cell at
                        // (100, 500) with paddingTop 10, drag view 120 px tall and icon 72 px
                        // gives y = 500 + 10 - 24 = 486. A drag view 130 px wide over a cell 110
                        // px wide gives x = 100 - 10 = 90.
                        originatorXY[1] -= (dragController.getDragView().getHeight() - d.getIntrinsicHeight()) / 2;
                        originatorXY[0] -= (dragController.getDragView().getMeasuredWidth() - view.getMeasuredWidth()) / 2;
                    }
                }
            }
        }
        return true;
    }

    /**
     * A plain tap does not drag. It shows the long-press hint and bounces the cell down by
     * dragViewOffsetY for 125 ms, then back over 100 ms.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int message = R.string.long_press_app_to_add;

        if (toast == null) {
            toast = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);
        } else {
            toast.setText(message);
        }
        toast.show();

        final float offsetY = getResources().getDimensionPixelSize(R.dimen.dragViewOffsetY);
        AnimatorSet bounce = new AnimatorSet();
        ValueAnimator outAnim = ObjectAnimator.ofFloat(view, "translationY", offsetY);
        outAnim.setDuration(125);
        ValueAnimator backAnim = ObjectAnimator.ofFloat(view, "translationY", 0f);
        backAnim.setDuration(100);
        bounce.play(outAnim).before(backAnim);
        bounce.setInterpolator(new AccelerateInterpolator());
        bounce.start();
    }

    /**
     * The cell's tag is the ApplicationInfo set by AppsAdapter. The delete zone is armed first,
     * then the drag starts, then the thumbnails are updated. dragObj is not set here, so the
     * adapter does not hide this cell. Returning true consumes the press.
     */
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final Object data = view.getTag();
        final int action = 0;

        deleteZone.onDragStart(this, data, 1, true);
        dragController.startDrag(view, this, data, action, 0);
        thumbnailGroup.updateStatus(data, false);

        dragFromOtherMode = false;
        lastDragObj = data;

        return true;
    }

    /**
     * Handles a drag begun outside this panel. It scrolls the grid to the app and hides its cell.
     * If the cell is not bound yet, findViewWithTag finds nothing, and AppsAdapter hides it later
     * through dragObj.
     */
    void onDrag(Object data) {
        //Set drag from other mode for onDropFailureAnimation.
        dragFromOtherMode = true;
        thumbnailGroup.updateStatus(data, false);
        dragObj = data;
        lastDragObj = data;

        if (data instanceof ApplicationInfo) {
            ApplicationInfo app =(ApplicationInfo)data;
            allAppView.setSelection(mAppsAdapter.getPosition(app));

            View child = allAppView.findViewWithTag(data);
            if (child != null) {
                child.setVisibility(View.INVISIBLE);
            }
        }

        // Passes false where the grid long-press passes true, to tell the delete zone which of the
        // two drag paths started.
        deleteZone.onDragStart(this, data, 1, false);
    }

    /**
     * Looks up only ApplicationInfo tags; any other object, or a cell not currently bound, leaves
     * the grid unchanged. With useAnim, the cell fades in from 0 while scaling from 30% to full
     * size about its centre over 500 ms. Without it, any animation is cleared and alpha is reset
     * to 1.
     */
    public void showDraggedView(Object draggedItemInfo, boolean useAnim) {
        View child = null;
        boolean isApp = true;
        if (draggedItemInfo instanceof ApplicationInfo) {
            child = allAppView.findViewWithTag(draggedItemInfo);
            isApp = true;
        }

        if (child != null) {
            child.setVisibility(View.VISIBLE);

            if (useAnim) {
                if (isApp) {
                    AnimationSet animSet = new AnimationSet(true);
                    AlphaAnimation animAlpha = new AlphaAnimation(0.0f, 1.0f);
                    ScaleAnimation animScale = new ScaleAnimation(0.3f, 1.0f, 0.3f, 1.0f,
                            ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                            ScaleAnimation.RELATIVE_TO_SELF, 0.5f);

                    animSet.addAnimation(animAlpha);
                    animSet.addAnimation(animScale);
                    animSet.setDuration(500);
                    child.startAnimation(animSet);
                } else {
                    ObjectAnimator anim =
                            ObjectAnimator.ofFloat(child, "alpha", 1f);
                    anim.setDuration(500);
                    anim.start();
                }
            } else {
                child.clearAnimation();
                child.setAlpha(1.0f);
            }
        }
    }

    public void onUninstallFailed() {
        // Posting moves the toast and the cell restore onto the UI thread, whatever thread reports
        // the failure.
        post(new Runnable() {
            @Override
            public void run() {
                Toast t = Toast.makeText(mContext, R.string.uninstall_fail, Toast.LENGTH_SHORT);
                t.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                t.show();

                showDraggedView(lastDragObj, true);
            }
        });
    }

    public boolean isVisible() {
        // This also reports true while a non-zero zoom is set even if the view is not VISIBLE.
        return mZoom > 0.001f || getVisibility() == View.VISIBLE;
    }

    private static class EmptyLongClickListener implements AdapterView.OnItemLongClickListener {
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            return true;
        }
    }

    /**
     * Resource id 0 is passed because getView inflates its own layout.
     */
    private class AppsAdapter extends ArrayAdapter<ApplicationInfo> {
        public AppsAdapter(Context context, ArrayList<ApplicationInfo> apps) {
            super(context, 0, apps);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ApplicationInfo info = getItem(position);

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.application_boxed, parent, false);
            }
            // A cell with no icon bitmap is left invisible. DENSITY_NONE draws the bitmap at its
            // pixel size without density scaling.
            if (info.iconBitmap != null) {
                ActionTextView textView = (ActionTextView) convertView;
                textView.shouldDrawBlur = false;
                info.iconBitmap.setDensity(Bitmap.DENSITY_NONE);
                textView.setCompoundDrawablesWithIntrinsicBounds(null,
                        new BitmapDrawable(null, info.iconBitmap), null, null);
                textView.setText(info.title);
                // This tag is what findViewWithTag and onItemLongClick rely on to map an app back
                // to its cell.
                textView.setTag(info);
                // Clearing the animation stops a recycled view from carrying over the previous
                // cell's animation.
                textView.clearAnimation();
                // The cell of an app that arrived through onDrag stays hidden each time it is
                // rebound.
                textView.setVisibility(info!= dragObj? View.VISIBLE : View.INVISIBLE);
            } else {
                convertView.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }
    }

    /**
     * Caches child views in a ViewHolder stored as the root's tag. Each row shows the preview, the
     * label and the launcher's cell span.
     */
    private class WidgetsAdapter extends ArrayAdapter<AppWidgetProviderInfo> {

        public WidgetsAdapter(Context context, List<AppWidgetProviderInfo> objects) {
            super(context, 0, objects);
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.widget_item, parent, false);
                holder = new ViewHolder();

                holder.widgetIcon = (ImageView) convertView.findViewById(R.id.widget_preview_icon);
                holder.widgetTitle = (TextView) convertView.findViewById(R.id.widget_preview_name);
                holder.widgetSize = (TextView) convertView.findViewById(R.id.widget_preview_dims);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            AppWidgetProviderInfo info = getItem(position);
            int[] spans = mLauncher.getSpanForWidget(info);

            Bitmap icon = WidgetPreviewCache.getInstance().getPreview(info);

            // A preview missing from the cache leaves the icon empty instead of failing.
            holder.widgetIcon.setImageDrawable(icon != null ? new FastBitmapDrawable(icon) : null);
            holder.widgetIcon.setTag(info);

            holder.widgetTitle.setText(info.label);
            // For example, spans {4, 2} display as "4 x 2".
            holder.widgetSize.setText(new StringBuilder().append(spans[0]).append(" x ").append(spans[1]).toString());
            // A widget currently being dragged through onDrag is shown at 20% alpha instead of
            // being hidden.
            convertView.setAlpha(info == dragObj ? 0.2f : 1.0f);
            convertView.setVisibility(View.VISIBLE);
            return convertView;
        }

        private class ViewHolder {
            ImageView widgetIcon;
            TextView widgetTitle;
            TextView widgetSize;
        }
    }
}
