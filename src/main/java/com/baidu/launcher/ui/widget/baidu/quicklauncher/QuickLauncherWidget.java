/*
 * Frame that reports its own clicks, and its removal from the window, to the QuickLauncherManager
 * singleton.
 */
package com.baidu.launcher.ui.widget.baidu.quicklauncher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class QuickLauncherWidget extends FrameLayout implements View.OnClickListener {

    public QuickLauncherWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickLauncherWidget(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Once inflated, the frame registers itself as its own click listener.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        QuickLauncherManager.getInstance(getContext()).onWidgetClick(getContext(), this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The manager is told of the detach before the parent class performs it.
        QuickLauncherManager.getInstance(getContext()).onWidgetDetached(this);
        super.onDetachedFromWindow();
    }

}
