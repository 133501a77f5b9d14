/*
 * Tests LauncherBackupAgent with a round trip through Robolectric's backup shadows. Rows are
 * written to the home items and app-list providers, the screen config is saved, and onBackup
 * writes entities to a BackupDataOutput. The tables are then cleared and the config changed. The
 * captured entities are fed to onRestore through a BackupDataInputBuilder. items and hiddenApps
 * render the tables as strings, so each check is a single assertEquals.
 */
package com.baidu.launcher2;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.backup.BackupDataOutput;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.ParcelFileDescriptor;

import com.baidu.launcher.app.Launcher;
import com.baidu.launcher.config.LauncherConfig;
import com.baidu.launcher.data.AllAppList;
import com.baidu.launcher.data.ItemsContract;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;
import org.robolectric.shadows.ShadowBackupDataOutput;

@RunWith(RobolectricTestRunner.class)
public class LauncherBackupAgentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Inserts one home item with cellY fixed at 1. The intent column is set only when a component
     * is given, as a MAIN intent flattened with toUri(0).
     */
    private void insert(long id, String title, int type, long container, int screen, int cellX,
            ComponentName component) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("title", title);
        values.put("itemType", type);
        values.put("container", container);
        values.put("screen", screen);
        values.put("cellX", cellX);
        values.put("cellY", 1);
        if (component != null) {
            values.put("intent", new Intent(Intent.ACTION_MAIN).setComponent(component).toUri(0));
        }
        app.getContentResolver().insert(ItemsContract.CONTENT_URI, values);
    }

    /**
     * Each row becomes six columns joined by spaces and ended by ";", in _id order. Item 1, for
     * example, renders as "1 Home -100 1 2 1;".
     */
    private String items() {
        Cursor c = app.getContentResolver().query(ItemsContract.CONTENT_URI,
                new String[]{"_id", "title", "container", "screen", "cellX", "cellY"}, null, null, "_id");
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) {
            for (int i = 0; i < 6; i++) {
                sb.append(c.getString(i)).append(i < 5 ? " " : ";");
            }
        }
        c.close();
        return sb.toString();
    }

    /**
     * Opens, creating it if needed, a read-write file in the app's files dir, to serve as a backup
     * state descriptor.
     */
    private ParcelFileDescriptor state(String name) throws Exception {
        return ParcelFileDescriptor.open(new File(app.getFilesDir(), name),
                ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
    }

    /** The drawer's hidden apps: the intent of each app-list row that is not visible. */
    private String hiddenApps() {
        Cursor c = app.getContentResolver().query(AllAppList.CONTENT_URI, new String[]{"intent"}, "visible=?",
                new String[]{"0"}, null);
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) {
            // Each intent is followed by ";", so one hidden app renders as its intent plus ";".
            sb.append(c.getString(0)).append(';');
        }
        c.close();
        return sb.toString();
    }

    /**
     * Backed-up home items, screens and the drawer's hidden apps come back after the tables are cleared; a missing
     * app's shortcut is dropped.
     */
    @Test
    public void restoresBackedUpLayout() throws Exception {
        // Items 1 and 2 keep the containers given. Item 3 lies in container 2, which is item 2's
        // _id, and its component belongs to a package that is not installed.
        insert(1, "Home", 0, -100, 1, 2, new ComponentName(app, Launcher.class));
        insert(2, "Games", 2, -200, 0, 3, null);
        insert(3, "Gone", 1, 2, 0, 0, new ComponentName("com.example.gone", "com.example.gone.Main"));
        // The screen config 7, 3 is saved before backup and changed to 5, 2 after it, so reading 7
        // 3 later proves it was restored.
        LauncherConfig.saveScreenConfig(7, 3, app);
        String hidden = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName(app, Launcher.class)).toUri(0);
        ContentValues row = new ContentValues();
        row.put("intent", hidden);
        row.put("itemType", 10);
        // This is the row hiddenApps finds, because its visible column is 0.
        row.put("visible", 0);
        app.getContentResolver().insert(AllAppList.CONTENT_URI, row);
        LauncherBackupAgent agent = Robolectric.buildBackupAgent(LauncherBackupAgent.class).create().get();
        BackupDataOutput out = BackupDataOutputFactory.newInstance();
        agent.onBackup(state("old"), out, state("new"));

        ContentResolver resolver = app.getContentResolver();
        resolver.delete(ItemsContract.CONTENT_URI, null, null);
        resolver.delete(AllAppList.CONTENT_URI, null, null);
        LauncherConfig.saveScreenConfig(5, 2, app);
        // Both tables must be empty before the restore, so every row found afterwards came from
        // the backup.
        assertEquals("", items() + hiddenApps());

        BackupDataInputBuilder in = BackupDataInputBuilder.newBuilder();
        // The entities captured by the output shadow are replayed, in order, into the input
        // builder.
        for (BackupDataEntity entity : ((ShadowBackupDataOutput) Shadow.extract(out)).getEntities()) {
            in.addEntity(entity);
        }
        agent.onRestore(in.build(), 1, state("restored"));

        // Only items 1 and 2 come back; item 3, whose package is not installed, is dropped.
        assertEquals("1 Home -100 1 2 1;2 Games -200 0 3 1;", items());
        // screenCount and homeScreen are static fields, which the restore must set back to the
        // saved 7 and 3.
        assertEquals("7 3", LauncherConfig.screenCount + " " + LauncherConfig.homeScreen);
        assertEquals(hidden + ";", hiddenApps());
    }
}
