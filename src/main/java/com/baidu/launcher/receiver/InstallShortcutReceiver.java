/*
 * Handles the launcher INSTALL_SHORTCUT broadcast by queuing an InstallShortcutTask on the shared
 * background executor. That task calls back through the static installShortcut bridge into
 * handleInstallShortcut. That method skips shortcuts already in ItemDatabase. Otherwise it finds
 * the first free 1x1 cell on the given screen from the items content provider, inserts the
 * shortcut there and posts message 100 with the shortcut name to the application's main handler.
 * The free cell is passed through the receiver's cellPosition array, which findFreeCell fills and
 * the insert then reads.
 */
package com.baidu.launcher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Message;

import com.baidu.launcher.app.LauncherApplication;
import com.baidu.launcher.data.ItemDatabase;
import com.baidu.launcher.data.ItemsContract;
import com.baidu.launcher.ui.homeview.CellLayout;
import com.baidu.launcher.config.DebugLog;
import com.baidu.launcher.config.LauncherConfig;

public class InstallShortcutReceiver extends BroadcastReceiver {
	private static final String TAG = "InstallShortcutReceiver";

	/**
	 * Returns false only when the shortcut is new and the screen has no free cell. A shortcut that
	 * already exists counts as success and is not inserted again.
	 */
	private boolean handleInstallShortcut(final Context context, final Intent data, int currentScreen) {
		boolean result = true;
		String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
		Intent intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);

		// The default action is set before the duplicate check, so a shortcut intent without an
		// action is compared as ACTION_MAIN.
		if (intent.getAction() == null) {
			intent.setAction(Intent.ACTION_MAIN);
		}
		
		if (!ItemDatabase.getInstance(context).containsShortcut(name, intent)) {
			// On success, findFreeCell has written the x and y of the vacant cell into
			// cellPosition, which the insert below uses.
			if (findFreeCell(context, cellPosition, currentScreen)) {
				ItemDatabase.getInstance(context).insertShortcut(data, currentScreen, cellPosition[0], cellPosition[1], true);
				Message msg = new Message();
				msg.what = 100;
				msg.obj = name;
				LauncherApplication application = (LauncherApplication) context.getApplicationContext();
				application.mainHandler.sendMessage(msg);
				DebugLog.log(TAG, "install");
				
			} else {				
				result = false;
			}
		}
		
		return result;
	}
	
    /**
     * Builds an occupancy grid of cellCountX by cellCountY for the screen and marks every cell
     * covered by each item's span, clipped at the grid edges. For example, in a 4-column grid an
     * item at cellX 3 with spanX 2 marks only x=3. It returns false if reading the rows throws.
     * Otherwise CellLayout.findVacantCell searches the grid for a 1x1 vacancy and writes it into
     * cell.
     */
    public static boolean findFreeCell(Context context, int[] cell, int currentScreen) {
        boolean[][] occupied = new boolean[LauncherConfig.cellCountX][LauncherConfig.cellCountY];

        // Get the occupied cells of specified screen (dock rows and folder items take none)
        Cursor c = context.getContentResolver().query(ItemsContract.CONTENT_URI, new String[] {
                "cellX", "cellY",
                "spanX", "spanY"
        }, "screen=? AND container=?", new String[] {
            String.valueOf(currentScreen), "-100"
        }, null);
        int cellXIndex = c.getColumnIndexOrThrow("cellX");
        int cellYIndex = c.getColumnIndexOrThrow("cellY");
        int spanXIndex = c.getColumnIndexOrThrow("spanX");
        int spanYIndex = c.getColumnIndexOrThrow("spanY");
        try {
            while (c.moveToNext()) {
                int cellX = c.getInt(cellXIndex);
                int cellY = c.getInt(cellYIndex);
                int spanX = c.getInt(spanXIndex);
                int spanY = c.getInt(spanYIndex);
                for (int x = cellX; x < cellX + spanX && x < LauncherConfig.cellCountX; x++) {
                    for (int y = cellY; y < cellY + spanY && y < LauncherConfig.cellCountY; y++) {
                        occupied[x][y] = true;
                    }
                }
            }
        } catch (Exception e) {
            return false;
        } finally {
            // The cursor is closed on both the normal path and the exception path.
            c.close();
        }

        return CellLayout.findVacantCell(cell, 1, 1, LauncherConfig.cellCountX, LauncherConfig.cellCountY, occupied);
    }

    // Lets the background install task reach the private handler
    static boolean installShortcut(InstallShortcutReceiver receiver, Context context, Intent intent, int currentScreen) {
        return receiver.handleInstallShortcut(context, intent, currentScreen);
    }
    
    /**
     * This two-element x,y buffer belongs to the receiver instance and is reused by every install
     * that goes through it.
     */
    private final int[] cellPosition = new int[2];
    
    @Override
    public void onReceive(Context context, Intent intent) {

    	DebugLog.log("InstallShortcutReceiver", "install receiver " + intent.getAction());
        // Comparing from the constant string means a null action simply does not match.
        if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
			InstallShortcutTask shortcutInstallTask = new InstallShortcutTask(this, context, intent);
			LauncherApplication.backgroundExecutor.submit(shortcutInstallTask );
        } 
    }
}
