/*
 * Widget removal action whose touch check never handles an event and whose reset clears the
 * inherited mInSpecialAction flag.
 */
package com.baidu.launcher2;

import android.content.Context;
import android.view.MotionEvent;

import com.baidu.launcher.ui.common.RemoveAction;

public class WidgetRemoveAction extends RemoveAction {

    public WidgetRemoveAction(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEventCheck(MotionEvent event) {
        return false;
    }

    public void resetRemoveCheck() {
        mInSpecialAction = false;
    }

}
