/*
 * A frame that holds one preset widget's inflated layout. Its first child, when it implements
 * WidgetListener, receives every lifecycle call: bind, bindFromIntent, destroy, onPause and
 * onResume. While attached, it also receives targeted update broadcasts. The frame's tag holds the
 * LauncherItem, which is used both to match broadcasts and to delete the item. Long presses are
 * caught by interception, as for system widgets.
 */
package com.baidu.launcher.ui.widget.baidu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.baidu.launcher.data.ItemDatabase;
import com.baidu.launcher.data.model.LauncherItem;
import com.baidu.launcher.ui.widget.appwidget.CheckForLongPress;

/**
 * The frame a preset widget's layout is inflated into on home. It hands its item and what
 * happens to it to the widget view inside, a WidgetListener.
 */
public class BaiduWidgetView extends FrameLayout {
    /**
     * Senders put the target widget's type in the int extra "ID"; only frames whose item has that
     * widgetId pass it on.
     */
    public static final String ACTION_UPDATE_WIDGET = "com.baidu.launcher.action.UPDATE_WIDGET";

    /** Passes UPDATE_WIDGET broadcasts whose "ID" is this widget's type to the widget. */
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Object tag = getTag();
            if (getWidget() != null && tag instanceof LauncherItem
                    && intent.getIntExtra("ID", -1) == ((LauncherItem) tag).widgetId) {
                getWidget().onIntentReceived(intent);
            }
        }
    };

    /**
     * Owned by this frame and cancelled on detach and whenever a long press is cancelled.
     */
    private final CheckForLongPress longPress = new CheckForLongPress(this);

    public BaiduWidgetView(Context context) {
        super(context);
    }

    /** A long press lifts the widget, also where its content takes the touches. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return longPress.onInterceptTouchEvent(ev);
    }

    @Override
    public void cancelLongPress() {
        super.cancelLongPress();
        longPress.cancel();
    }

    private WidgetListener getWidget() {
        // Only the first child counts, and only if it implements WidgetListener; otherwise every
        // call below does nothing.
        return getChildCount() > 0 && getChildAt(0) instanceof WidgetListener
                ? (WidgetListener) getChildAt(0) : null;
    }

    /** A saved widget is shown again. */
    public void bind(LauncherItem item) {
        if (getWidget() != null) {
            getWidget().onItemAttached(item);
        }
    }

    /** A new widget was placed; data is its configure activity's result (may be null). */
    public void bindFromIntent(LauncherItem item, Intent data) {
        if (getWidget() != null) {
            getWidget().onItemLaunched(item, data);
        }
    }

    /** The widget was removed from home: its row goes. */
    public void destroy() {
        // The row is deleted before the widget is told. The listener gets rollback false and then
        // onDetach. The tag is expected to be the item set when the widget was placed.
        ItemDatabase.getInstance(getContext()).deleteItem((LauncherItem) getTag());
        WidgetListener widget = getWidget();
        if (widget != null) {
            widget.onItemRemoved((LauncherItem) getTag(), false);
            widget.onDetach();
        }
    }

    public void onPause() {
        if (getWidget() != null) {
            getWidget().onPause();
        }
    }

    public void onResume() {
        if (getWidget() != null) {
            getWidget().onResume();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on attach and unregistered on detach, so each attach pairs with one detach.
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from within the app.
        getContext().registerReceiver(updateReceiver, new IntentFilter(ACTION_UPDATE_WIDGET),
                Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDetachedFromWindow() {
        longPress.cancel();
        // Unregistering here stops updates reaching a widget that is off screen.
        getContext().unregisterReceiver(updateReceiver);
        super.onDetachedFromWindow();
    }
}
