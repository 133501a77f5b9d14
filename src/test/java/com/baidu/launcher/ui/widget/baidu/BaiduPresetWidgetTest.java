/*
 * Places a preset widget from the edit view's widgets tab and answers its app picker with one app.
 * It then taps the widget and recreates the Launcher to check the widget's image and item state.
 * The helpers from EditViewTest and FolderTest install the app, tap the widget entry and find the
 * placed widget view. The ActivityController is kept so the same activity can be recreated later.
 */
package com.baidu.launcher.ui.widget.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ImageView;

import com.baidu.launcher.R;
import com.baidu.launcher.app.Launcher;
import com.baidu.launcher.app.SelectAppMultiChoise;
import com.baidu.launcher.data.model.LauncherItem;
import com.baidu.launcher.ui.editview.EditViewTest;
import com.baidu.launcher.ui.folder.FolderTest;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BaiduPresetWidgetTest {

    /**
     * The preset widget placed from the widgets tab shows the app picked for it, marked new;
     * the first tap activates it and starts the app; after a restart it shows the app again.
     */
    @Test
    public void placedWidgetShowsPickedAppAndFirstTapActivatesIt() throws Exception {
        EditViewTest.install("com.example.app");
        ComponentName app = new ComponentName("com.example.app", "com.example.app.Main");
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
        // The controller is kept for the recreate below.
        Launcher launcher = FolderTest.started(controller);
        // Entry 10 is the same index later passed to homeWidget to find the placed widget.
        EditViewTest.tapWidgetEntry(launcher, 10);
        ShadowActivity.IntentForResult pick = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(SelectAppMultiChoise.class.getName(), pick.intent.getComponent().getClassName());
        ArrayList<ComponentName> picked = new ArrayList<ComponentName>();
        picked.add(app);
        // The result carries the one picked component under "select_items".
        shadowOf(launcher).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("select_items", picked));
        BaiduWidgetView frame = EditViewTest.homeWidget(launcher, 10);
        ImageView image = frame.findViewById(R.id.widget_image);
        // Before the first tap the image is a LayerDrawable, a layer over the app's image.
        assertTrue(image.getDrawable() instanceof LayerDrawable);

        // The queue is cleared so that the next started activity is the one the tap starts.
        shadowOf(launcher).clearNextStartedActivities();
        EditViewTest.tap(launcher, image);
        LauncherItem item = (LauncherItem) frame.getTag();
        // After one tap the item's status is 4 and its launch count is 1.
        assertEquals(4, item.status);
        assertEquals(1, item.launchCount);
        assertEquals(app, shadowOf(launcher).getNextStartedActivity().getComponent());

        // recreate builds a new Launcher instance, so the reference is replaced with the one
        // FolderTest.started returns.
        controller.recreate();
        launcher = FolderTest.started(controller);
        image = EditViewTest.homeWidget(launcher, 10).findViewById(R.id.widget_image);
        // After the restart the image is a plain BitmapDrawable with no layer over it.
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
    }
}
