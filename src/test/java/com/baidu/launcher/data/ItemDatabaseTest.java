/*
 * Checks that ItemDatabase keeps its data across an activity restart. Items are added and moved
 * through ItemDatabase and WorkspaceDataManager, the Launcher is recreated, and
 * AppsDataManager.preloadHomeData reads them back. Only top-level items come back in the list; a
 * folder's contents are reached through the folder.
 */
package com.baidu.launcher.data;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.Intent;

import com.baidu.launcher.app.Launcher;
import com.baidu.launcher.data.model.AppShortcutInfo;
import com.baidu.launcher.data.model.BaseItemInfo;
import com.baidu.launcher.data.model.ContainerInfo;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ItemDatabaseTest {

    private static AppShortcutInfo shortcut(String pkg) {
        AppShortcutInfo info = new AppShortcutInfo();
        info.title = pkg;
        // The intent carries only a component, and the check below compares components.
        info.intent = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName(pkg, pkg + ".Main"));
        return info;
    }

    /** A moved shortcut and a dock folder with a shortcut are read back after a restart. */
    @Test
    public void movedItemAndFolderSurviveRestart() {
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
        ItemDatabase db = ItemDatabase.getInstance(controller.get());
        AppShortcutInfo moved = shortcut("com.example.moved");
        db.addItem(moved, -100L, 0, 0, 0, false);
        // Moved to container -100, page 2, cell 3,1; the check reads these values back.
        db.moveItem(moved, -100L, 2, 3, 1);
        ContainerInfo folder = new ContainerInfo();
        folder.setTitle("Games");
        // folder.getId() is read after this addItem, and the next call uses it as the shortcut's
        // container.
        db.addItem(folder, -200L, 0, 1, 0, false);
        WorkspaceDataManager.getInstance(controller.get()).addItemAt(shortcut("com.example.game"),
                folder.getId(), 0, 0, 0);

        // recreate tears the activity down and builds a new one, and the data is then read through
        // the new instance.
        controller.recreate();
        ArrayList items = AppsDataManager.getInstance(controller.get()).preloadHomeData();

        // Two top-level items come back, the moved shortcut and the folder; the game sits inside
        // the folder.
        assertEquals(2, items.size());
        for (Object item : items) {
            BaseItemInfo info = (BaseItemInfo) item;
            if (info instanceof ContainerInfo) {
                ContainerInfo readFolder = (ContainerInfo) info;
                // Title, container and cellX are joined in one string, so a failure shows all
                // three.
                assertEquals("Games -200 1", readFolder.getTitle() + " " + info.container + " " + info.cellX);
                assertEquals("com.example.game", readFolder.getContents().get(0).title);
            } else {
                assertEquals("com.example.moved -100 2 3 1", info.title + " " + info.container + " "
                        + info.screen + " " + info.cellX + " " + info.cellY);
                assertEquals(moved.intent.getComponent(), info.intent.getComponent());
            }
        }
    }
}
