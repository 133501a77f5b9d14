/*
 * A launcher alert dialog with a package-private constructor, so only code in this package creates
 * it.
 */
package com.baidu.launcher.ui.common;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The launcher's alert dialog (title, message or single-choice list, buttons), as built by
 * {@link AlertDialogBuilder}.
 */
public class SortDialog extends AlertDialog {

    SortDialog(Context context) {
        super(context);
    }
}
