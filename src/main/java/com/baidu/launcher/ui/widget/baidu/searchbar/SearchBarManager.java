/*
 * Lazily created singleton that builds an explicit intent for one of three search screens and
 * starts it from any context. The type picks the target class and extras. show maps its boolean
 * onto types 0 and 1 only, so type 2 is reached through launch alone.
 */
package com.baidu.launcher.ui.widget.baidu.searchbar;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.baidu.launcher.R;

/**
 * Starts the search app: text search (0), voice search (1) or the search home with its
 * categories (2). A toast tells when the search app is not there.
 */
public class SearchBarManager {
    private static SearchBarManager instance;

    /**
     * Synchronized so two threads cannot each create an instance.
     */
    public static synchronized SearchBarManager getInstance() {
        if (instance == null) {
            instance = new SearchBarManager();
        }
        return instance;
    }

    public void launch(Context context, int type) {
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (type == 1) {
            intent.setClassName("com.baidu.quicksearchbox", "com.baidu.quicksearchbox.baiduvoice.VoiceActivity");
        } else if (type == 2) {
            intent.setClassName("com.baidu.searchbox", "com.baidu.searchbox.MainActivity");
            intent.putExtra("GridViewScrolledDown", true);
            intent.putExtra("search_source", "yi_fixedbox_box");
        } else {
            intent.setClassName("com.baidu.searchbox", "com.baidu.searchbox.SearchActivity");
            intent.putExtra("search_source", "yi_fixedbox_box");
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, R.string.search_unavailable, Toast.LENGTH_SHORT).show();
        }
    }

    /** Opens the search: text search, or voice search when text is false. */
    public void show(Context context, boolean text) {
        launch(context, text ? 0 : 1);
    }
}
