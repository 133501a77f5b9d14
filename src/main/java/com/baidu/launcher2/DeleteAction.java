/*
 * A GeneralAction whose init loads the edit-mode delete drawable and registers it through
 * setActionTypeAndRes with type ACTION_DELETE.
 */
package com.baidu.launcher2;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.baidu.launcher.R;
import com.baidu.launcher.ui.common.DecorateAction;
import com.baidu.launcher.ui.common.GeneralAction;

/**
 * 显示删除图标的Action
 */

public class DeleteAction extends GeneralAction {
    public DeleteAction(Context context) {
        super(context);
    }

    @Override
    public void init(Context context) {
        Drawable icon = context.getResources().getDrawable(R.drawable.ic_home_edit_delete_normal);
        setActionTypeAndRes(icon, DecorateAction.ACTION_DELETE);
    }


}
