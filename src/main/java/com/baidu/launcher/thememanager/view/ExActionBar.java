/*
 * A title bar view that inflates theme_actionbar into itself and keeps its icon, title, back area,
 * navigator arrow and operation button. Both constructors run initViews, so every setter works on
 * the views found there. Setters skip null views, and most also skip null arguments, which leaves
 * the old value in place. The back area gets backClickListener when the layout is inflated.
 * returnToParent restarts BaiduThemeActivity with a fragment index, and setReturnFragmentIndex
 * stores an index in returnFragmentIndex, which is -1 until it is set.
 */
package com.baidu.launcher.thememanager.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.launcher.R;
import com.baidu.launcher.config.DebugLog;

/**
 * ActionBar 控件
 * 
 */

public class ExActionBar extends LinearLayout {
    /**
     * 返回时使用的 fragment 索引
     */
    int returnFragmentIndex = -1;
    private ImageView iconView;
    private TextView titleText;
    private View backView;
    private ImageView navigatorView;
    private View operView;
    private ImageView operIconView;

    private Context context;

    public ExActionBar(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public ExActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // Attaching the layout to this bar (true) makes the layout's children children of the bar,
        // so the findViewById calls below search the inflated views.
        LayoutInflater.from(context).inflate(R.layout.theme_actionbar, this, true);
        iconView = (ImageView) findViewById(R.id.action_bar_icon);
        operIconView = (ImageView) findViewById(R.id.action_bar_oper);
        titleText = (TextView) findViewById(R.id.action_bar_text);
        backView = findViewById(R.id.action_bar_backView);
        operView = findViewById(R.id.action_bar_operView);
        // backClickListener is set by a field initialiser, and field initialisers run before the
        // constructor body, so it already holds its listener here even though it is declared
        // further down.
        backView.setOnClickListener(backClickListener);
        navigatorView = (ImageView) findViewById(R.id.action_bar_navigator);
    }

    /**
     * ActionBar返回监听
     */
    public OnClickListener backClickListener = new BackClickListener(this);

    /**
     * 返回父页面
     */
    final void returnToParent(Activity activity, int fragmentIndex) {

        DebugLog.log("return", "returntoParent: " + fragmentIndex);
        // CLEAR_TOP with SINGLE_TOP brings back an existing BaiduThemeActivity in the task, closes
        // the activities above it and hands it this intent instead of creating a new instance; the
        // fragment_index extra carries fragmentIndex.
        Intent intent = new Intent().setClassName(activity, "com.baidu.launcher.thememanager.ui.BaiduThemeActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("fragment_index", fragmentIndex);
        activity.startActivity(intent);
    }

    /**
     * flag is a View visibility constant such as View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    public void setActionBarBackVisible(int flag) {
        if (backView != null) {
            backView.setVisibility(flag);
        }
    }

    public void setActionBarIcon(Drawable drawable) {
        if (iconView != null && drawable != null) {
            iconView.setImageDrawable(drawable);
        }
    }

    /**
     * 设置ActionBar导航不可见
     * 
     * @param visible
     */
    public void setActionBarNavigatorVisible(boolean visible) {
        // Only false has an effect: the arrow turns INVISIBLE but keeps its space, and the back
        // area stops taking taps; passing true changes nothing.
        if (visible == false) {
            navigatorView.setVisibility(View.INVISIBLE);
            backView.setOnClickListener(null);
            backView.setClickable(false);
        }
    }

    public void setActionBarOperListener(OnClickListener listener) {
        // A null listener is ignored, so this cannot clear a listener that is already set.
        if (operView != null && listener != null) {
            operView.setOnClickListener(listener);
        }
    }

    public void setActionBarOperVisible(int flag) {
        if (operView != null) {
            operView.setVisibility(flag);
        }
    }

    public void setBackIcon(Drawable drawable) {
        if (navigatorView != null && drawable != null) {
            navigatorView.setImageDrawable(drawable);
        }
    }

    public void setOperIcon(Drawable drawable) {
        if (operIconView != null && drawable != null) {
            operIconView.setImageDrawable(drawable);
        }
    }

    public void setOperationBar(int visibility) {
        // This changes only the operation icon; operView, which takes the clicks, keeps its own
        // visibility, and setActionBarOperVisible controls that.
        if (operIconView != null) {
            operIconView.setVisibility(visibility);
        }
    }

    /**
     * 设置返回时使用的 fragment 索引
     * 
     * @param index fragment 索引
     */
    public void setReturnFragmentIndex(int index) {
        returnFragmentIndex = index;
    }

    /**
     * 设置字体颜色
     * 
     * @param color 颜色值
     */
    public void setTextColor(int color) {
        if (titleText != null) {
            titleText.setTextColor(color);
        }
    }

    public void setTextValue(String title) {
        // A null title leaves the current text in place.
        if (titleText != null && title != null) {
            titleText.setText(title);
        }
    }

    /**
     * Sets the back area's visibility, the same as setActionBarBackVisible.
     */
    public void setVisible(int visible) {
        if (backView != null) {
            backView.setVisibility(visible);
        }
    }

}
