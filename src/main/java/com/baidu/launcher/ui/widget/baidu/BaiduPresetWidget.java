/*
 * Shows one preset app behind a single image, and a tap launches the app held by the LauncherItem
 * on the parent view's tag. onItemLaunched fills that item's intent from the first component
 * picked in the configure activity and sets its status to 3. The click path looks for that status:
 * the first tap sets it to 4, sets the launch count to 1, clears isNew, saves the item, reports
 * the activation and re-runs the image setup. After a launch succeeds, the matching AppInfo2 in
 * AppsDataManager gets its launch count raised and saved.
 */
package com.baidu.launcher.ui.widget.baidu;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.launcher.R;
import com.baidu.launcher.app.Launcher;
import com.baidu.launcher.business.BusinessManager;
import com.baidu.launcher.config.DebugLog;
import com.baidu.launcher.data.AppsDataManager;
import com.baidu.launcher.data.ItemDatabase;
import com.baidu.launcher.data.model.AppInfo2;
import com.baidu.launcher.data.model.LauncherItem;
import com.baidu.launcher.stats.StatsReporter;

import java.util.ArrayList;
import java.util.List;

public class BaiduPresetWidget extends LinearLayout implements View.OnClickListener, WidgetListener {

    /**
     * Kept because onClick casts it to Launcher to start activities and to reach the workspace
     * manager.
     */
    private Context context;

    public BaiduPresetWidget(Context context) {
        super(context);
        this.context = context;
    }

    public BaiduPresetWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public BaiduPresetWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Needs the widget_image child to exist, so it can only run after inflation; it is called from
     * onFinishInflate and again on first activation. The image work is posted, so it runs on a
     * later pass of the message loop.
     */
    private void setupImageView() {
        ImageView imageView = (ImageView) findViewById(R.id.widget_image);
        imageView.setOnClickListener(this);
        post(new PresetWidgetRunnable(this, imageView));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.widget_image) {
            // The item data lives on the parent view's tag, not on this layout, so the widget must
            // sit inside a host view that carries the LauncherItem; any other tag makes the tap do
            // nothing.
            View parent = (View) getParent();
            Object tag = parent.getTag();
            boolean ubcWidgetActivated = false;
            if (tag instanceof LauncherItem) {
                LauncherItem item = (LauncherItem) tag;
                if (item.intent != null) {
                    if (item.status == 3) { // not activated yet
                        ubcWidgetActivated = true;
                        item.launchCount = 1;
                        item.isNew = false;
                        item.status = 4;
                        ItemDatabase.getInstance(getContext()).updateItem(item); // update state and launch count
                        DebugLog.info("BaiduPresetWidget", "ubc widget activated");
                        String widgetName = item.title == null ? "" : item.title.toString();
                        StatsReporter.reportWidgetActivated(context, widgetName, item.statsTag);
                        setupImageView();
                    }
                    // App records are only counted when startActivityInNewTask reports that the
                    // launch succeeded.
                    if (((Launcher) context).startActivityInNewTask(item.intent, null)) {
                        ComponentName componentName = item.intent.getComponent();
                        if (componentName.getPackageName() != null) {
                            List<AppInfo2> apps = AppsDataManager.getInstance(getContext()).getApps();
                            // Linear search by component; break stops at the first match, so a
                            // duplicate entry is not counted twice.
                            for (AppInfo2 info : apps) {
                                if (info.componentName.equals(componentName)) {
                                    info.launchCount++;
                                    AppsDataManager.getInstance(getContext()).updateItemRecord(info);
                                    if (ubcWidgetActivated) {
                                        info.status = 4;
                                        ((Launcher) context).getWorkspaceManager().getLaunchTracker().recordLaunch(componentName);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                } else if (item.isNew) { // no intent: let the business module handle the click
                    // Without an intent, only items still flagged isNew are handed to
                    // BusinessManager; other taps are ignored.
                    BusinessManager.getInstance(context).handlePresetClick(getContext(), item);
                }
            }
        }
    }

    /**
     * Placed from the widget catalogue: the app picked in its configure activity (the app picker)
     * is the one it shows, new (state 3) until its first tap.
     */
    @Override
    public void onItemLaunched(LauncherItem item, Intent data) {
        ArrayList<ComponentName> picked = data == null ? null
                : data.<ComponentName>getParcelableArrayListExtra("select_items");
        // A missing or empty selection leaves the item unchanged and unsaved; with several picks,
        // only the first component is used.
        if (picked != null && !picked.isEmpty()) {
            item.intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setComponent(picked.get(0));
            item.status = 3;
            ItemDatabase.getInstance(getContext()).updateItem(item);
        }
    }

    @Override
    public void onItemAttached(LauncherItem item) {
    }

    @Override
    public void onItemRemoved(LauncherItem item, boolean rollback) {
    }

    @Override
    public void onIntentReceived(Intent intent) {
    }

    @Override
    public void onDetach() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setupImageView();
    }
}
