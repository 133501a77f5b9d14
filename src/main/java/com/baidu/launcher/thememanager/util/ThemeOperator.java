/*
 * Shows a confirm dialog whose positive button runs the delete sequence: remove the theme file,
 * delete the table row by themeId, broadcast the download-state action within this package, then
 * finish the activity. The negative button has no listener and only dismisses the dialog.
 */
package com.baidu.launcher.thememanager.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.baidu.launcher.R;
import com.baidu.launcher.thememanager.model.ThemeApplyParams;
import com.baidu.launcher.ui.common.AlertDialogBuilder;

import java.io.File;

/** Deletes a local theme after the user confirms. */
public class ThemeOperator {

    /** On yes the theme file and row go, the theme tabs are told, and the activity closes. */
    public static void showDeleteDialog(final Activity activity, final ThemeApplyParams params, String title) {
        new AlertDialogBuilder(activity).setTitle(R.string.delete_theme_title)
                .setMessage(activity.getString(R.string.delete_theme_content, title))
                .setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The result of the file delete is ignored, so the row is removed even if
                        // the file could not be deleted.
                        if (params.filePath != null) {
                            new File(params.filePath).delete();
                        }
                        ThemeQuery.deleteTheme(activity, params.themeId);
                        // Sent after the row is gone, so a receiver that re-queries the theme
                        // table no longer finds this theme.
                        activity.sendBroadcast(new Intent("com.baidu.thememanager.action.downloadstatechange")
                                .setPackage(activity.getPackageName()));
                        // Finishing comes last, so the broadcast is sent while the activity is
                        // still running.
                        activity.finish();
                    }
                }).setNegativeButton(activity.getString(R.string.cancel), null).create().show();
    }
}
