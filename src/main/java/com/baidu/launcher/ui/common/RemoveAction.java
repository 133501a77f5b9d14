/*
 * Supplies the remove edit action: init loads the remove icon from resources and hands it, with
 * ACTION_REMOVE, to the base class's setActionTypeAndRes.
 */
package com.baidu.launcher.ui.common;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.baidu.launcher.R;

/**
 * Edit action showing the remove icon, with type code 1.
 */
public class RemoveAction extends GeneralAction {

    public RemoveAction(Context c) {
        super(c);
    }

    @Override
    public void init(Context c) {
        // Resolved through the Context passed to init, not the one given to the constructor.
        Drawable removeActionIcon = c.getResources().getDrawable(R.drawable.ic_home_edit_remove_normal);
        setActionTypeAndRes(removeActionIcon, ACTION_REMOVE);
    }
}
