/*
 * Pages the store's theme list into a grid. loadPage queues a list request with this fragment as
 * callback; onRequestSucceeded appends the items to both themes and the adapter, and onScroll asks
 * for the next page when the last tile is visible. The loading flag, page and total together stop
 * duplicate or needless requests, and themes outlives the view so a recreated view gets its tiles
 * back.
 */
package com.baidu.launcher.thememanager.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.baidu.launcher.R;
import com.baidu.launcher.download.core.DownloadManager;
import com.baidu.launcher.thememanager.model.ThemeOnlineInfo;
import com.baidu.launcher.thememanager.online.RequestCallback;
import com.baidu.launcher.thememanager.online.RequestError;
import com.baidu.launcher.thememanager.online.RequestFactory;
import com.baidu.launcher.thememanager.online.RequestQueue;
import com.baidu.launcher.thememanager.online.RequestType;
import com.baidu.launcher.thememanager.online.ThemeRequest;
import com.baidu.launcher.thememanager.online.ThemeResponse;

import java.util.ArrayList;

/**
 * The store's themes, 10 a page; the next page loads when the grid reaches the end. A tap opens
 * the theme's store page.
 */
public class ThemeOnlineFragment extends Fragment implements AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener, RequestCallback {
    static final int PAGE_SIZE = 10;
    private GridView grid;
    private TileAdapter adapter;
    /**
     * Kept across view re-creation; onCreateView refills a new adapter from it.
     */
    final ArrayList<ThemeOnlineInfo> themes = new ArrayList<ThemeOnlineInfo>();
    /**
     * Index to select once enough items have arrived; cleared after it is applied.
     */
    private int position = -1;
    /**
     * Last page received; 0 means none yet, which both starts the first load and keeps onScroll
     * from paging.
     */
    private int page;
    /**
     * Item count the server reports; -1 until the first reply.
     */
    private int total = -1;
    private boolean loading;

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        grid = (GridView) inflater.inflate(R.layout.theme_grid, container, false);
        adapter = new TileAdapter(getActivity());
        for (ThemeOnlineInfo t : themes) {
            adapter.add(t.getCoverPath(), t.getTitle());
        }
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        grid.setOnScrollListener(this);
        if (page == 0) {
            loadPage(1);
        }
        return grid;
    }

    void loadPage(int pageNo) {
        // Set before the request is queued so scroll events during the request don't queue the
        // same page again; both the success and failure callbacks clear it.
        loading = true;
        RequestQueue.getInstance().add(RequestFactory.create(RequestType.REQ_TYPE_GET_THEME_LIST, null)
                .setPage(pageNo, PAGE_SIZE), this);
    }

    @Override
    public void onRequestStarted(ThemeRequest req) {
    }

    @Override
    public void onRequestProgress(ThemeRequest req, RequestError error) {
    }

    @Override
    public void onRequestSucceeded(ThemeRequest req, ThemeResponse response) {
        loading = false;
        // A reply with a non-zero status is dropped without moving page, so the next scroll to the
        // end asks for the same page again.
        if (response.status.code != 0) {
            return;
        }
        page = req.page;
        total = response.total;
        for (Object o : response.items) {
            ThemeOnlineInfo t = (ThemeOnlineInfo) o;
            themes.add(t);
            adapter.add(t.getCoverPath(), t.getTitle());
        }
        adapter.notifyDataSetChanged();
        // Example: position 15 waits until a second page makes themes.size() 20, then selects tile
        // 15 once and resets to -1.
        if (position >= 0 && position < themes.size()) {
            grid.setSelection(position);
            position = -1;
        }
    }

    @Override
    public void onRequestFailed(ThemeRequest req, Throwable t) {
        loading = false;
    }

    /** Redraws the tiles (a download changed). */
    void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onScroll(AbsListView view, int first, int visible, int count) {
        // Example: total 25, page 2 loaded, 20 themes: reaching the end loads page 3; at 25 themes
        // the size test stops further loads.
        if (!loading && page > 0 && count > 0 && first + visible >= count && themes.size() < total) {
            loadPage(page + 1);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int state) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        ThemeOnlineInfo t = themes.get(pos);
        Intent intent = new Intent(getActivity(), ThemeDetailOnlineActivity.class);
        intent.putExtra("theme_id", t.getThemeId());
        intent.putExtra("theme_url", t.getPackagePath());
        intent.putExtra("title", t.getTitle());
        intent.putExtra("version", t.getVersion());
        intent.putExtra("download_num", t.getDownloadCount());
        intent.putExtra("upload_date", t.getUpdateTime());
        intent.putExtra("upload_tel", t.getTel());
        intent.putExtra("userid", t.getUserId());
        intent.putExtra("themesize", t.getSize());
        intent.putExtra("designer", t.getAuthor());
        // The package URL's current download state is passed along with the theme's details.
        intent.putExtra("com.baidu.thememanager.extra.status",
                DownloadManager.getInstance().getState(t.getPackagePath(), null).state);
        startActivity(intent);
    }
}
