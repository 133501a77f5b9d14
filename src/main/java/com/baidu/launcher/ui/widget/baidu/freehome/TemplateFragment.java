/*
 * Shows one category's templates as a three-column grid of thumbnails with titles, and returns the
 * tapped template to the calling activity. The fragment keeps its own copy of the category's list.
 * onTemplatesLoaded fills that copy from the host FreeHomeConfigActivity, looked up by
 * getCategoryName, and redraws the grid. It runs once when the view is built and again whenever
 * the host calls it. The host must be a FreeHomeConfigActivity, because the cast in
 * onTemplatesLoaded fails with any other activity.
 */
package com.baidu.launcher.ui.widget.baidu.freehome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A tab of FreeHomeConfigActivity: the templates of one category in a grid. Tapping one returns
 * it to the caller as the extra "freehome_template".
 */
public abstract class TemplateFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * The list the adapter reads. It is refilled in place, so the adapter always sees the current
     * contents.
     */
    private final ArrayList templates = new ArrayList();
    private final TemplateAdapter adapter = new TemplateAdapter();

    /** The name of the category this tab shows. */
    protected abstract String getCategoryName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView grid = new GridView(getActivity());
        grid.setNumColumns(3);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        // Fills the grid at once, so a tab built after the activity already has its templates
        // still shows them.
        onTemplatesLoaded();
        return grid;
    }

    /** The activity's template list arrived (or changed). */
    public void onTemplatesLoaded() {
        // getActivity is null while the fragment is detached. In that case the list is cleared and
        // the grid shows nothing.
        FreeHomeConfigActivity activity = (FreeHomeConfigActivity) getActivity();
        templates.clear();
        ArrayList items = activity == null ? null : activity.getItemsByName(getCategoryName());
        if (items != null) {
            // This is a copy. Later changes to the activity's list reach the grid only through
            // another onTemplatesLoaded call.
            templates.addAll(items);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Activity activity = getActivity();
        // The template is put into the result intent under "freehome_template", and then the host
        // closes, ending the pick.
        activity.setResult(Activity.RESULT_OK,
                new Intent().putExtra("freehome_template", (FreeHomeTemplate) templates.get(position)));
        activity.finish();
    }

    private class TemplateAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return templates.size();
        }

        @Override
        public Object getItem(int position) {
            return templates.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, because the list holds no ids of its own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only TextViews are ever created here, so the recycled view is always safe to cast.
            TextView view = convertView != null ? (TextView) convertView : new TextView(getActivity());
            FreeHomeTemplate template = (FreeHomeTemplate) templates.get(position);
            view.setText(template.title);
            // The thumbnail goes in the top drawable slot, so it sits above the title.
            view.setCompoundDrawablesWithIntrinsicBounds(null,
                    FreeHomeTemplate.loadBackground(getActivity(), template.thumbnail), null, null);
            return view;
        }
    }
}
