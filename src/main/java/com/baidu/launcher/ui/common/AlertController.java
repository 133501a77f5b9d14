/*
 * Holds the title, the view and two button slots until installContent builds them into a vertical
 * layout and sets it as the window's content. AlertParams.apply sets title and view directly and
 * the buttons through setButton, and everything must be in place before installContent, which
 * reads these values once. Clicking a button calls its listener with the dialog and the button
 * constant, then dismisses the dialog.
 */
package com.baidu.launcher.ui.common;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Lays out a dialog in a window: title, the custom view and the buttons; a button tells its
 * listener and then dismisses the dialog.
 */
public class AlertController {
    private final Context context;
    private final DialogInterface dialog;
    private final Window window;
    CharSequence title;
    View view;
    /**
     * Slot 0 is the positive button and slot 1 the negative one; a null text leaves that button
     * out.
     */
    private final CharSequence[] buttonTexts = new CharSequence[2];
    private final DialogInterface.OnClickListener[] listeners = new DialogInterface.OnClickListener[2];

    public AlertController(Context context, DialogInterface dialog, Window window) {
        this.context = context;
        this.dialog = dialog;
        this.window = window;
    }

    /** which: DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE. */
    void setButton(int which, CharSequence text, DialogInterface.OnClickListener listener) {
        // Any value other than BUTTON_POSITIVE lands in the negative slot.
        int i = which == DialogInterface.BUTTON_POSITIVE ? 0 : 1;
        buttonTexts[i] = text;
        listeners[i] = listener;
    }

    public void installContent() {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        if (title != null) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            root.addView(titleView);
        }
        if (view != null) {
            root.addView(view);
        }
        LinearLayout buttons = new LinearLayout(context);
        // Each button is as wide as its text plus a share of the rest, so a long text shows whole;
        // one that still wraps stays in the row.
        buttons.setBaselineAligned(false);
        for (int i = 0; i < 2; i++) {
            if (buttonTexts[i] == null) {
                continue;
            }
            final int which = i == 0 ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE;
            final DialogInterface.OnClickListener listener = listeners[i];
            Button b = new Button(context);
            // With the standard button ids, the buttons can be found with findViewById once
            // installContent has run.
            b.setId(i == 0 ? android.R.id.button1 : android.R.id.button2);
            b.setText(buttonTexts[i]);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                    // The dialog closes even when there is no listener, and always after the
                    // listener has run.
                    dialog.dismiss();
                }
            });
            buttons.addView(b, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(buttons);
        window.setContentView(root);
    }

    /** The keys the dialog itself handles: none beyond the views'. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // False reports the key as not handled here.
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }
}
