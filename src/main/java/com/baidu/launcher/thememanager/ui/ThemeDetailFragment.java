/*
 * Builds a local theme's detail view from values the activity passes in through init. init must
 * run before the view is created, because onCreateView reads activity, loader and count. Every
 * page change goes through selectItem, which keeps position and the indicator in step. position is
 * a field of the fragment, so a rebuilt view returns to the same page. The apply button and the
 * indicator both report to the activity.
 */
package com.baidu.launcher.thememanager.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.baidu.launcher.R;
import com.baidu.launcher.thememanager.adapter.ThemeLoader;
import com.baidu.launcher.thememanager.view.ExActionBar;
import com.baidu.launcher.thememanager.view.Indicator;
import com.baidu.launcher.thememanager.view.PagerContainer;

/**
 * The body of a local theme's detail screen: its previews in a pager with an indicator, the
 * apply button, and a delete action in the action bar.
 */
public class ThemeDetailFragment extends Fragment implements ViewPager.OnPageChangeListener {
    /**
     * Current preview page; the local preview click handler reads it to open the viewer at the
     * same page.
     */
    int position;
    ThemeLoader loader;
    private ThemeDetailActivity activity;
    private int componentType;
    private int count;
    private int returnIndex;
    private boolean showApply;
    private ViewPager pager;
    private Indicator indicator;

    /**
     * type: component type (-1 whole theme); count: preview pages; rate and previews: the
     * theme's rating and its number of preview pictures; returnIndex: the theme tab to go back to.
     */
    void init(int type, int count, int rate, int previews, ThemeDetailActivity activity, ThemeLoader loader,
            boolean restored, int returnIndex, boolean showApply) {
        this.componentType = type;
        this.count = count;
        this.activity = activity;
        this.loader = loader;
        this.returnIndex = returnIndex;
        this.showApply = showApply;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.theme_detail, container, false);
        root.findViewById(R.id.theme_detailonline_loading).setVisibility(View.GONE);
        ExActionBar actionBar = (ExActionBar) root.findViewById(R.id.actionbar);
        // activity.theme must already be loaded; ThemeDataLoadTask sets it before showing this
        // fragment.
        actionBar.setTextValue(activity.theme.getTitle());
        actionBar.setActionBarIcon(getResources().getDrawable(
                R.drawable.com_baidu_launcher_thememanager_ui_baiduthemeactivity));
        actionBar.setReturnFragmentIndex(returnIndex);
        actionBar.setOperIcon(getResources().getDrawable(android.R.drawable.ic_menu_delete));
        // The delete action in the action bar is handled by the activity's deleteTheme.
        actionBar.setActionBarOperListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.deleteTheme();
            }
        });
        pager = ((PagerContainer) root.findViewById(R.id.pager_container)).getViewPager();
        pager.setPageMargin((int) getResources().getDimension(R.dimen.theme_detail_padding));
        // Keeps two pages built on each side of the current one, so neighbouring previews are
        // ready while swiping.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(loader);
        pager.setOnPageChangeListener(this);
        Button apply = (Button) root.findViewById(R.id.apply);
        apply.setText(R.string.apply_theme);
        // The activity handles the click. ThemeDataLoadTask calls the same handler with this
        // button for the automatic apply, so the view stays in the layout even when it is hidden.
        apply.setOnClickListener(activity);
        apply.setVisibility(showApply ? View.VISIBLE : View.GONE);
        indicator = (Indicator) root.findViewById(R.id.detail_indicators);
        indicator.setDetail(activity);
        // A whole theme, type -1, gets one indicator dot beyond the preview count; for example, 4
        // previews give 5 dots.
        indicator.setIndicator(count + (componentType == -1 ? 1 : 0));
        // scrollTo places the pager without animation and selectItem sets the indicator directly,
        // so both match position before any page event.
        scrollTo(position);
        selectItem(position);
        return root;
    }

    void scrollTo(int pos) {
        // Before onCreateView the pager is null and the call does nothing; the page then comes
        // from position when the view is built.
        if (pager != null) {
            pager.setCurrentItem(pos, false);
        }
    }

    void selectItem(int pos) {
        position = pos;
        // position is stored even without an indicator, so a call made before the view exists
        // still takes effect when onCreateView runs.
        if (indicator != null) {
            indicator.setCurrentDetail(pos);
        }
    }

    @Override
    public void onPageSelected(int pos) {
        selectItem(pos);
    }

    @Override
    public void onPageScrolled(int pos, float offset, int offsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
