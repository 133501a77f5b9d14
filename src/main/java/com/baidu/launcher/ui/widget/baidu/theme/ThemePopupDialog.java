/*
 * Dialog with no title and no visible window background; PopupShowListener reads its location
 * field after it shows.
 */
package com.baidu.launcher.ui.widget.baidu.theme;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

/** The borderless dialog holding the theme icon's popup; location is the popup's layout (0-5). */
public class ThemePopupDialog extends Dialog {
    final int location;

    public ThemePopupDialog(Context context, int location) {
        super(context);
        this.location = location;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A fully transparent colour, so only the popup's own drawing shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // A touch outside cancels the dialog, which also dismisses it.
        setCanceledOnTouchOutside(true);
    }
}
