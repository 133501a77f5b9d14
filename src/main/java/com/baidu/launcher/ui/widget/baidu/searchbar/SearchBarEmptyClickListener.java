/*
 * Click handler for the placeholder search bar. It opens the search app's page through a market:
 * URI and falls back to a toast when nothing can handle it.
 */
package com.baidu.launcher.ui.widget.baidu.searchbar;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.baidu.launcher.R;

/**
 * The search bar shown while the search app is missing: a tap offers the app in the market.
 */
class SearchBarEmptyClickListener implements View.OnClickListener {
    private final SearchBarEmpty bar;

    SearchBarEmptyClickListener(SearchBarEmpty bar) {
        this.bar = bar;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.baidu.searchbox"));
        // A new task is needed when the bar's context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            bar.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(bar.getContext(), R.string.search_unavailable, Toast.LENGTH_SHORT).show();
        }
    }
}
