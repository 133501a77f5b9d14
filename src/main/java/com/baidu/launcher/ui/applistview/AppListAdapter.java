/*
 * Builds the list rows from a flat item list. setItems or a change of mode sorts the items, then
 * buildRows walks them. In sort mode 2 it inserts a String section row whenever the section
 * changes, recording each row's section in rowSections, index-aligned with rows. Index-bar
 * lookups, the pinned header's text and its push-up offset all read these two parallel lists. In
 * display mode 4, taps flip item.visible and remember the first-seen value in selection for
 * commitSelection. Otherwise taps and long presses go to the attached callbacks.
 */
package com.baidu.launcher.ui.applistview;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.launcher.R;
import com.baidu.launcher.config.LauncherConfig;
import com.baidu.launcher.data.AppsDataManager;
import com.baidu.launcher.data.model.AppInfo2;
import com.baidu.launcher.data.model.FolderInfo;
import com.baidu.launcher.data.model.ItemInfo;
import com.baidu.launcher.ui.common.AlphaDrawable;
import com.baidu.launcher.ui.common.BubbleTextView;
import com.baidu.launcher.ui.folder.FolderIcon;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

/**
 * The rows of the index list: in sort mode 2 the items by name under a section row per first
 * letter (folders first, under {@link IndexView#FOLDER_SECTION}), in sort mode 0 the items by
 * install time without sections. The list draws a pinned copy of the current section's row (the header)
 * that the next section row pushes up. While hiding apps, hidden items show too and a tap hides or
 * shows an item.
 */
class AppListAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {
    private final Context context;
    private final LayoutInflater inflater;
    /** Every top-level item, hidden ones too. */
    private final ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
    /** The rows: a String starts a section, an ItemInfo is an item. */
    private final ArrayList<Object> rows = new ArrayList<Object>();
    /** Section of each row. */
    private final ArrayList<String> rowSections = new ArrayList<String>();
    /** Visibility of the items changed while hiding apps, as it was before. */
    private final HashMap<ItemInfo, Boolean> selection = new HashMap<ItemInfo, Boolean>();
    /**
     * Set by attach. onClick and onLongClick use it without a null check, so attach must be called
     * before any row can be tapped.
     */
    private AppListCallbacks listView;
    private TextView headerView;
    /**
     * Starts true; updateHeader sets it again from the sort mode.
     */
    private boolean headerShown = true;
    /**
     * The header's vertical position from updateHeaderOnScroll: 0, or negative while the next
     * section row pushes the header up.
     */
    private int headerOffset;
    /**
     * When true, buildRows also lists items whose visible flag is false.
     */
    private boolean editMode;

    AppListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    void attach(AppListCallbacks view) {
        listView = view;
    }

    /** The items to list (top-level apps and folders); the rows are built again. */
    void setItems(ArrayList<? extends ItemInfo> list) {
        // Copies the references, so later changes to the caller's list do not reach the adapter.
        items.clear();
        items.addAll(list);
        buildRows();
        notifyDataSetChanged();
        if (listView != null) {
            // Called after the rows are rebuilt, so the callback already sees the new sections.
            listView.onIndexReset();
        }
    }

    private void buildRows() {
        final Collator collator = Collator.getInstance();
        // Mode 2 sorts by section key and then by title. Every other mode, not only 0, uses
        // TIME_COMPARATOR.
        if (LauncherConfig.iconSortMode == 2) {
            Collections.sort(items, new Comparator<ItemInfo>() {
                @Override
                public int compare(ItemInfo a, ItemInfo b) {
                    // The section key decides first: "Browser" (B) always precedes "calendar" (C).
                    // The locale-aware collator only orders titles within one section.
                    int s = sortKey(a).compareTo(sortKey(b));
                    return s != 0 ? s : collator.compare(titleOf(a), titleOf(b));
                }
            });
        } else {
            Collections.sort(items, AppsDataManager.TIME_COMPARATOR);
        }
        rows.clear();
        rowSections.clear();
        String section = null;
        int sections = 0;
        for (ItemInfo item : items) {
            // Hidden items are sorted too but skipped here unless in edit mode, so they reappear
            // in their sorted place when shown.
            if (!item.visible && !editMode) {
                continue;
            }
            // Outside mode 2 every section is "", so no section rows are added and the header text
            // stays empty.
            String s = LauncherConfig.iconSortMode == 2 ? sectionOf(item) : "";
            // Items are sorted by section, so each section row appears once. Example: Apple,
            // Avocado, Banana give rows A, Apple, Avocado, B, Banana, with rowSections A, A, A, B,
            // B.
            if (LauncherConfig.iconSortMode == 2 && !s.equals(section)) {
                section = s;
                rows.add(s);
                rowSections.add(s);
                sections++;
            }
            rows.add(item);
            // Section rows and item rows both get an entry, which keeps rowSections aligned with
            // rows.
            rowSections.add(s);
        }
        // Counts only sections that got a row, so a section holding only hidden items is not
        // counted outside edit mode.
        LauncherConfig.indexedCount = sections;
    }

    /** The folder section sorts first. */
    private static String sortKey(ItemInfo item) {
        String s = sectionOf(item);
        // The empty string is less than every non-empty string, so this puts folders before any
        // letter.
        return s.equals(IndexView.FOLDER_SECTION) ? "" : s;
    }

    private static String titleOf(ItemInfo item) {
        return item.title == null ? "" : item.title.toString();
    }

    /** Folders first, then A to Z by the first letter, then "#" for the rest. */
    static String sectionOf(ItemInfo item) {
        if (item instanceof FolderInfo) {
            return IndexView.FOLDER_SECTION;
        }
        String t = titleOf(item).trim();
        // A blank title, or a first character outside A to Z after upper-casing (a digit, say),
        // falls into the # section; "zoom" goes to "Z".
        char c = t.isEmpty() ? '#' : Character.toUpperCase(t.charAt(0));
        // The marker is "[#" because '[' comes right after 'Z' in character order, which puts this
        // section after Z in the mode-2 sort.
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "[#";
    }

    /** Text of the section at position; "[#" sorts after Z and reads "#". */
    String getSectionText(int position) {
        // Positions out of range give null, which TextView shows as empty text.
        if (position < 0 || position >= rowSections.size()) {
            return null;
        }
        String s = rowSections.get(position);
        return s.equals("[#") ? "#" : s;
    }

    /** First row of section (as the index bar names it), or -1. */
    int getPositionForSection(String section) {
        // A linear scan over section rows only. The name is compared as displayed, so callers pass
        // "#", not "[#". Outside mode 2 there are no section rows, so the result is always -1.
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) instanceof String && section.equals(getSectionText(i))) {
                return i;
            }
        }
        return -1;
    }

    TextView getHeaderView() {
        // Created lazily with no parent, so it is not one of the list's children and is reused for
        // every update.
        if (headerView == null) {
            headerView = newSectionView(null);
        }
        return headerView;
    }

    void setHeaderShown(boolean shown) {
        headerShown = shown;
    }

    /** Where the list draws the header: above the list (out of sight) when it is not shown. */
    int getHeaderOffset() {
        // Minus the height minus one pixel puts the header wholly above the list. This happens
        // when the header is switched off, there are no rows, or the sort mode has no sections; an
        // unmeasured header gives -1.
        return headerShown && !rows.isEmpty() && LauncherConfig.iconSortMode == 2 ? headerOffset
                : -getHeaderView().getHeight() - 1;
    }

    /** The sort mode may have changed: the rows are built again and the header follows it. */
    void updateHeader(Context context) {
        // The rows are rebuilt from the stored items under the current
        // LauncherConfig.iconSortMode.
        buildRows();
        headerShown = LauncherConfig.iconSortMode == 2;
        notifyDataSetChanged();
    }

    /** The header shows the first row's section; the next section row pushes it up. */
    void updateHeaderOnScroll(int first, ListView list, View header) {
        // first is the first visible list position; positions past the last row leave the header
        // unchanged.
        if (header == null || first >= rows.size()) {
            return;
        }
        // The header is outside the list's hierarchy, so it is measured and laid out here by hand,
        // only when its width differs from the list's.
        if (header.getWidth() != list.getWidth()) {
            header.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        }
        ((TextView) header).setText(getSectionText(first));
        headerOffset = 0;
        // The second child is the view for first + 1. If that row is a section row whose top lies
        // above the header's bottom, the header moves up by the overlap: a 40 px header with the
        // next section at top 25 gives offset -15.
        View next = list.getChildAt(1);
        if (next != null && first + 1 < rows.size() && rows.get(first + 1) instanceof String
                && next.getTop() < header.getHeight()) {
            headerOffset = next.getTop() - header.getHeight();
        }
    }

    void removeAppItem(ItemInfo item) {
        // Removes by equality. Any entry for the item stays in selection.
        items.remove(item);
        buildRows();
        notifyDataSetChanged();
    }

    /** While hiding apps the hidden items are listed too. */
    void setEditMode(boolean edit) {
        // Nothing is rebuilt when the mode is unchanged.
        if (editMode != edit) {
            editMode = edit;
            buildRows();
            notifyDataSetChanged();
        }
    }

    void clearSelection() {
        // Forgets the original values without restoring them, so the flips made so far stay on the
        // items.
        selection.clear();
    }

    /** Keeps the visibility picked while hiding apps (save), or puts the old one back. */
    void commitSelection(boolean save) {
        for (ItemInfo item : selection.keySet()) {
            if (save) {
                // Each entry holds the visibility from before the first tap. An item tapped twice
                // is back to that value and is not written.
                if (item.visible != selection.get(item)) {
                    AppsDataManager.getInstance(context).updateItemRecord(item);
                }
            } else {
                // Cancelling restores the original value in memory only; nothing is written.
                item.visible = selection.get(item);
            }
        }
        selection.clear();
    }

    /** Forgets the items, for a reload in another mode. */
    void reset() {
        items.clear();
        rows.clear();
        rowSections.clear();
        selection.clear();
        // listView and the header state are kept. The adapter is not notified here, so a following
        // setItems is what rebuilds the rows and notifies the list.
        editMode = false;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the rows are rebuilt.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Three kinds: 0 section, 1 folder, 2 app. A convertView handed back is always of the
        // row's own kind.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        Object row = rows.get(position);
        return row instanceof String ? 0 : row instanceof FolderInfo ? 1 : 2;
    }

    @Override
    public boolean isEnabled(int position) {
        // Section rows cannot be clicked or selected.
        return !(rows.get(position) instanceof String);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object row = rows.get(position);
        if (row instanceof String) {
            TextView v = convertView != null ? (TextView) convertView : newSectionView(parent);
            v.setText(getSectionText(position));
            return v;
        }
        ItemInfo item = (ItemInfo) row;
        BubbleTextView v;
        if (item instanceof FolderInfo) {
            // Folder rows are built fresh on every call; convertView is not reused for them.
            v = FolderIcon.create(R.layout.applist_folder_icon, context, parent, (FolderInfo) item);
        } else {
            // Every non-folder item is cast to AppInfo2 for its icon, so the list may hold only
            // apps and folders.
            v = convertView != null ? (BubbleTextView) convertView
                    : (BubbleTextView) inflater.inflate(R.layout.application_boxed, parent, false);
            v.setCompoundDrawablesWithIntrinsicBounds(
                    new AlphaDrawable(((AppInfo2) item).icon, LauncherConfig.iconAlpha), null, null, null);
            v.setText(item.title);
            // The tag lets onClick and onLongClick get back from the view to the item.
            v.setTag(item);
        }
        v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        v.setOnClickListener(this);
        v.setOnLongClickListener(this);
        // Alpha and the hide flag are set on every bind, so a recycled view never keeps the
        // previous item's state; hidden items draw at 30% opacity.
        v.setAlpha(item.visible ? 1f : 0.3f);
        v.setHide(!item.visible);
        return v;
    }

    private TextView newSectionView(ViewGroup parent) {
        TextView v = new TextView(context);
        // Alpha 0xcc of 0xff leaves the dark header slightly see-through.
        v.setBackgroundColor(Color.argb(0xcc, 0x20, 0x20, 0x20));
        v.setTextColor(Color.WHITE);
        // 4 dp in pixels; for example, 8 px at density 2. The left padding is double that.
        int pad = (int) (4 * context.getResources().getDisplayMetrics().density);
        v.setPadding(pad * 2, pad, pad, pad);
        v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return v;
    }

    /** A tap hides or shows the item while hiding apps, else the app list handles it. */
    @Override
    public void onClick(View v) {
        ItemInfo item = (ItemInfo) v.getTag();
        if (LauncherConfig.displayMode == 4) {
            // The first tap records the original visibility; later taps leave it alone, so
            // commitSelection can restore or compare against it.
            if (!selection.containsKey(item)) {
                selection.put(item, item.visible);
            }
            item.visible = !item.visible;
            notifyDataSetChanged();
            // Counts hidden entries over all items, a hidden folder counting as all its items. One
            // hidden app plus a hidden folder of 3 gives 4.
            int hidden = 0;
            for (ItemInfo i : items) {
                if (!i.visible) {
                    hidden += i instanceof FolderInfo ? ((FolderInfo) i).getItemCount() : 1;
                }
            }
            // Passes true when this tap has just hidden the item.
            listView.onSelectionChanged(!item.visible);
            listView.setSelectedCount(hidden);
        } else {
            listView.onItemClicked(v, item);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (LauncherConfig.displayMode == 4) {
            // Returning false leaves the long press unconsumed, so no drag starts in this mode.
            return false;
        }
        // Starts a drag with the view's tagged item and consumes the long press.
        listView.onDragStarted(v, v.getTag());
        return true;
    }
}
