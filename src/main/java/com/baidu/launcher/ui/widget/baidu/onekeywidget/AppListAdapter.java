/*
 * Builds the popup's grid cells from a private copy of the running-app list. Each cell is a
 * vertical layout with the app icon on top and its one-line label below. The icon view carries the
 * AppItemTag as its tag. Its clicks go to PopupActivity.onItemClick, which can read the app back
 * from the view.
 */
package com.baidu.launcher.ui.widget.baidu.onekeywidget;

import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.launcher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The popup's grid of running apps: each cell is the app's icon (an ImageView tagged with its
 * AppItemTag, showing the lock state over the icon in lock mode) and its label.
 */
class AppListAdapter extends BaseAdapter implements View.OnClickListener {
    private final PopupActivity activity;
    /**
     * Replaced as a whole by setApps and never changed in place.
     */
    private List<AppItemTag> apps = new ArrayList<AppItemTag>();

    AppListAdapter(PopupActivity activity) {
        this.activity = activity;
    }

    void setApps(List apps) {
        // The list is copied, so later changes to the caller's list reach the grid only when
        // setApps is called again.
        this.apps = new ArrayList<AppItemTag>(apps);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppItemTag app = apps.get(position);
        // A new cell is built on every call. convertView is not reused.
        LinearLayout cell = new LinearLayout(activity);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView icon = new ImageView(activity);
        // The app icon is the background, so the lock overlay set as the image draws on top of it.
        icon.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), app.getAppInfo().icon));
        // In mode 1 every icon shows either the on or the off lock overlay. In any other mode,
        // only locked apps get the on overlay and the others show a bare icon.
        if (activity.getMode() == 1) {
            icon.setImageResource(app.isLocked() ? R.drawable.item_app_lock_on : R.drawable.item_app_lock_off);
        } else if (app.isLocked()) {
            icon.setImageResource(R.drawable.item_app_lock_on);
        }
        icon.setTag(app);
        icon.setOnClickListener(this);
        cell.addView(icon);
        TextView label = new TextView(activity);
        label.setText(app.getLabel());
        label.setSingleLine();
        cell.addView(label);
        return cell;
    }

    @Override
    public void onClick(View v) {
        // The clicked icon is passed on, and its tag identifies the app.
        activity.onItemClick(v);
    }
}
