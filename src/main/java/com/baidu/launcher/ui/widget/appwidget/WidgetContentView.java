/*
 * Hosts a system app widget on a home page and paints a removal decoration over it. Interception
 * hands every touch to a long-press checker. Decoration state, drawing and the remove hit test are
 * all delegated to one WidgetRemoveAction. When that action reports a hit in onTouchEvent, a
 * confirm dialog opens. Confirming runs onRemoved, which deletes the item's row, drops the view
 * from its CellLayout and releases the widget id on a background thread.
 */
package com.baidu.launcher.ui.widget.appwidget;

import android.app.AlertDialog;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.launcher.R;
import com.baidu.launcher.ui.common.DecorateAction;
import com.baidu.launcher.data.ItemDatabase;
import com.baidu.launcher.data.model.WidgetItem;
import com.baidu.launcher.ui.homeview.CellLayout;
import com.baidu.launcher2.WidgetRemoveAction;

/**
 * Widget host view that draws a removal decoration. It detects long presses itself by
 * intercepting, because the widget's own views may consume the touches.
 */
public class WidgetContentView extends AppWidgetHostView implements DecorateAction {
    /**
     * Used only to inflate the error layout shown when the widget cannot be displayed.
     */
    private LayoutInflater mInflater;
    /**
     * Every DecorateAction call on this view is forwarded here, so it holds the delete state, icon
     * and alpha.
     */
    private DecorateAction mAction;
    /**
     * Kept so onRemoved can release this widget's id with the host that allocated it.
     */
    private AppWidgetHost mHost;
    /**
     * Tied to this view, so pending checks must be cancelled when the view detaches or a long
     * press is cancelled.
     */
    private final CheckForLongPress mLongPress = new CheckForLongPress(this);

    public WidgetContentView(Context context, AppWidgetHost host) {
        super(context);
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A ViewGroup skips its own draw pass by default. Clearing that flag makes the overridden
        // draw(Canvas) run, so the decoration gets painted.
        setWillNotDraw(false);

        // add widget remove action
        mAction = new WidgetRemoveAction(getContext());
        mHost = host;

        // Zero padding lets the widget content fill the whole cell area.
        setPadding(0, 0, 0, 0);
    }

    @Override
    protected View getErrorView() {
        // The layout is inflated with this view as parent, so it gets the right layout params, but
        // it is not attached; the host adds it itself.
        return mInflater.inflate(R.layout.appwidget_error, this, false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Whether touches are taken away from the widget's own children is decided by the
        // long-press checker on every event.
        return mLongPress.onInterceptTouchEvent(ev);
    }

    public void cancelLongPress() {
        super.cancelLongPress();
        // Clears both the platform's pending long press and the one tracked by mLongPress.
        mLongPress.cancel();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelled before detaching, so no long-press check is left pending against a view that
        // has left the window.
        mLongPress.cancel();
        super.onDetachedFromWindow();
    }

    /**
     * The DecorateAction methods from here down forward to mAction, except updateEventNumber,
     * which ignores its number.
     */
    @Override
    public void setActionTypeAndRes(Drawable d, int type) {
        mAction.setActionTypeAndRes(d, type);
    }

    public void setDeleting() {
        mAction.setDeleting();

    }

    public boolean isDeleting() {
        return mAction.isDeleting();
    }

    public boolean isSpecialAction() {
        return mAction.isSpecialAction();
    }

    public void setHideActionIcon(boolean hide) {
        mAction.setHideActionIcon(hide);
    }

    public boolean getHideActionIcon() {
        return mAction.getHideActionIcon();
    }

    public int getActionType() {
        return mAction.getActionType();
    }

    /**
     * Paints the decoration at an offset the caller chooses; draw(Canvas) calls the same action
     * with the view's own scroll.
     */
    public void draw(Canvas canvas, int scrollX, int scrollY) {
        mAction.draw(canvas, scrollX, scrollY);
    }

    @Override
    public boolean onTouchEventCheck(MotionEvent ev) {
        return mAction.onTouchEventCheck(ev);
    }

    @Override
    public void updateEventNumber(int number) {
        // do nothing
    }

    public void setAlpha(int alpha) {
        mAction.setAlpha(alpha);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The decoration is drawn after the widget so it appears on top, offset by the scroll
        // position.
        mAction.draw(canvas, mScrollX, mScrollY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The remove check is reset before the dialog opens. The event is still passed to super
        // either way.
        if (mAction.onTouchEventCheck(event)) {
            if (mAction instanceof WidgetRemoveAction) {
                final WidgetRemoveAction action = (WidgetRemoveAction)mAction;
                action.resetRemoveCheck();
            }
            confirmRemove();
        }
        // The event still reaches super on a hit, so the widget view's usual touch handling keeps
        // running.
        return super.onTouchEvent(event);
    }

    /**
     * Only the positive button removes the widget. The negative button, back and a tap outside all
     * close the dialog and leave it in place.
     */
    private void confirmRemove() {
        final Context context = getContext();

        final AlertDialog confirm =
            new AlertDialog.Builder(context)
            .setCancelable(true)
            .setMessage(R.string.remove_widget_notice)
            .setPositiveButton(R.string.remove_action,
                               new DialogInterface.OnClickListener() {
                                   public void onClick(DialogInterface dialog, int whichButton) {
                                       onRemoved();
                                   }
                               })
            .setNegativeButton(R.string.cancel_action,
                               new DialogInterface.OnClickListener() {
                                   public void onClick(DialogInterface dialog, int whichButton) {
                                   }
                               }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                                       public boolean onKey(DialogInterface dialog,
                                                            int keyCode, KeyEvent event) {
                                           // consume the first press of the SEARCH key
                                           return keyCode == KeyEvent.KEYCODE_SEARCH &&
                                               event.getRepeatCount() == 0;
                                       }
                                   }).create();

        confirm.show();
    }

    /** The widget leaves home: its row, its view and its widget id go. */
    public void onRemoved() {
        // Without a WidgetItem tag nothing is removed, not even the widget id.
        final Object tag = getTag();
        if (tag instanceof WidgetItem) {
            final WidgetItem info = (WidgetItem)tag;

            // The database row goes first, then the view, then the widget id.
            ItemDatabase.getInstance(getContext()).deleteItem(info);

            // A null parent means the view is already detached; then only the row and the widget
            // id are removed.
            final CellLayout c = (CellLayout)getParent();
            if (c != null) {
                final Rect outRect = new Rect();
                // The hit rect is read before removal, so the area the widget covered can still be
                // redrawn.
                getHitRect(outRect); // taken before the view leaves its parent
                c.removeViewInLayout(this); // queue an invalidate
                // Clearing disappearing children keeps a removal animation from drawing the widget
                // after it has gone.
                c.clearDisappearingChildren();
                c.invalidate(outRect);
            }

            // deleteAppWidgetId runs on its own thread, off the UI thread.
            final Thread t = new Thread("deleteWidget") {
                    public void run() {
                        // getAppWidgetId is read on the new thread; the view keeps its id after
                        // removal, so the value is unchanged.
                        mHost.deleteAppWidgetId(getAppWidgetId());
                    }
                };
            t.start();
        }
    }
}
