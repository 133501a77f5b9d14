/*
 * Collects what a dialog shows and copies it onto an AlertController through apply, which must run
 * before the controller's installContent.
 */
package com.baidu.launcher.ui.common;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/** What an {@link AlertController} shows: title, a view and up to two buttons. */
public class AlertParams {
    public final Context context;
    public CharSequence title;
    public View view;
    public CharSequence positiveButtonText;
    public DialogInterface.OnClickListener positiveButtonListener;
    public CharSequence negativeButtonText;
    public DialogInterface.OnClickListener negativeButtonListener;

    public AlertParams(Context context) {
        this.context = context;
    }

    public void apply(AlertController controller) {
        controller.title = title;
        controller.view = view;
        // Both slots are always written, so a null text here leaves that button out even if the
        // controller already had one.
        controller.setButton(DialogInterface.BUTTON_POSITIVE, positiveButtonText, positiveButtonListener);
        controller.setButton(DialogInterface.BUTTON_NEGATIVE, negativeButtonText, negativeButtonListener);
    }
}
