/*
 * An app list that draws a pinned section header over its rows and keeps an index view in step
 * with scrolling. initialize must run first: it sets the AppListAdapter, takes that adapter's
 * header view once, and stores the drag callbacks and the index view, all of which the other
 * methods use without null checks. On each scroll the adapter moves the header and the index shows
 * the section of the first visible row. dispatchDraw paints the header last, at the adapter's
 * offset. getIconSortDialog switches the sort mode, stores it and refreshes the index.
 */
package com.baidu.launcher.ui.applistview;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.baidu.launcher.R;
import com.baidu.launcher.config.LauncherConfig;
import com.baidu.launcher.ui.common.AlertDialogBuilder;
import com.baidu.launcher.ui.common.SortDialog;
import com.baidu.launcher.ui.dragdrop.DragSource;

public class HeaderListView extends ListView implements
        AbsListView.OnScrollListener, DragSource {

    private AppListAdapter adapter;
    private View headerView = null;
    private AppListCallbacks listener;
    private IndexView indexView = null;

    public HeaderListView(Context context) {
        this(context, null, android.R.attr.listViewStyle);
    }

    public HeaderListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public HeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The list is its own scroll listener, and that is what drives onScroll.
        super.setOnScrollListener(this);
        
    }

    public void updateIndex() {
        // The index is hidden in sort mode 0 and shown in any other mode, and then the adapter's
        // header is updated for the new mode.
        indexView.setVisibility(LauncherConfig.iconSortMode == 0 ? View.GONE : View.VISIBLE);
        adapter.updateHeader(getContext());
    }

    @Override
    public void onDropCompleted(View target, boolean success) {
        // The drag end goes to the callbacks given to initialize, so a drop before initialize
        // would fail on null.
        listener.onDragEnd(target, success);
    }

    public void initialize(ListAdapter adapter,
            AppListCallbacks cbs, IndexView indexView) {
        this.adapter = (AppListAdapter) adapter;
        super.setAdapter(adapter);
        // The header view is taken only on the first initialize; later calls keep it even with a
        // new adapter.
        if (this.headerView == null) {
            this.headerView = this.adapter.getHeaderView();
        }
        listener = cbs;
        this.indexView = indexView;
    }

    public void setHeaderVisible(boolean b) {
        adapter.setHeaderShown(b);
    }

    @Override
    public boolean showOnDropFailureAnimation(Object dragInfo, int[] xy) {
         return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the rows so the header sits on top; save and restore keep the translation
        // from affecting later drawing.
        if (headerView != null) {
            canvas.save();
            canvas.translate(0, adapter.getHeaderOffset());
            headerView.draw(canvas);
            canvas.restore();
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public SortDialog getIconSortDialog() {
        // Mode 2 checks choice 0, mode 0 checks choice 1, and any other mode leaves nothing
        // checked (-1).
        int checkId = -1;
        if (LauncherConfig.iconSortMode == 2) checkId = 0;
        else if (LauncherConfig.iconSortMode == 0) checkId = 1;
        
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        final String[] list = this.getResources().getStringArray(R.array.icon_sort_list_index);
        final Spanned[] labels = new Spanned[list.length];
        for (int i = 0; i < list.length; i++) {
            // The labels are HTML strings, parsed so their markup shows as styled text.
            labels[i] = Html.fromHtml(list[i]);
        }
        
        final AlertDialogBuilder builder = new AlertDialogBuilder(getContext());
        builder.setTitle(R.string.menu_icon_sort)
                .setSingleChoiceItems(labels, checkId, new SortSelectListener(this, prefs))
                .setNegativeButton(R.string.cancel, new SortCancelListener(this));
        return builder.create();
    }

    @Override
    public boolean isFlingToDeleteEnabled() {
        return false;
    }

    @Override
    public void onScroll(AbsListView view,
            int firstVisibleItem,
            int visibleItemCount,
            int totalItemCount) {
        // onScroll can fire before initialize, while adapter is still null.
        if (adapter == null) {
            return;
        }
        adapter.updateHeaderOnScroll(firstVisibleItem, this, headerView);
        if (indexView != null) {
            // The section of the first visible row becomes the index text.
            String text = adapter.getSectionText(firstVisibleItem);
            indexView.setIndexText(text);
        }
    }

    /** Choice 0 lists by name with the index (sort mode 2), choice 1 by install time (0). */
    static class SortSelectListener implements DialogInterface.OnClickListener {
        private final HeaderListView list;
        private final SharedPreferences prefs;

        SortSelectListener(HeaderListView list, SharedPreferences prefs) {
            this.list = list;
            this.prefs = prefs;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            int mode = which == 0 ? 2 : 0;
            // Picking the mode already in force only closes the dialog.
            if (mode != LauncherConfig.iconSortMode) {
                LauncherConfig.iconSortMode = mode;
                // commit writes synchronously, so the new mode is stored under index_sort before
                // the list refreshes.
                prefs.edit().putInt("index_sort", mode).commit();
                list.updateIndex();
                // Scrolls back to the top so the new order starts at its first row.
                list.setSelection(0);
            }
        }
    }

    static class SortCancelListener implements DialogInterface.OnClickListener {
        SortCancelListener(HeaderListView list) {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
}
