/*
 * Checks the torch widget (type 8) against the static TorchView.camera and TorchView.torchOn
 * fields. Taps switch the flash mode between torch and off, and each switch-on broadcasts
 * ACTION_UPDATE_WIDGET with the widget id. The launcher is built through a kept
 * ActivityController, so the test can later pause, stop and destroy it and check that the torch
 * goes out. The second test installs the HeldCamera shadow so that the camera cannot be opened,
 * and checks that the torch stays off.
 */
package com.baidu.launcher.ui.widget.baidu.torch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;

import com.baidu.launcher.app.Launcher;
import com.baidu.launcher.ui.editview.EditViewTest;
import com.baidu.launcher.ui.folder.FolderTest;
import com.baidu.launcher.ui.widget.baidu.BaiduWidgetView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TorchViewTest {

    /**
     * A tap on the torch placed on home lights the camera flash and tells the widgets; a
     * second tap puts it out; lit again, it goes out when the launcher closes.
     */
    @Test
    public void tapTogglesFlashAndClosingLauncherPutsItOut() throws Exception {
        // The controller is kept so the launcher can be torn down at the end.
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
        Launcher launcher = FolderTest.started(controller);
        EditViewTest.tapWidgetEntry(launcher, 8);
        BaiduWidgetView frame = EditViewTest.homeWidget(launcher, 8);

        EditViewTest.tap(launcher, frame);
        // The static camera is read after the first tap, when the torch has opened it, and reused
        // for the later checks.
        Camera camera = TorchView.camera;
        assertTrue(TorchView.torchOn);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        List<Intent> sent = shadowOf(launcher.getApplication()).getBroadcastIntents();
        // The newest broadcast is the one from this tap.
        Intent last = sent.get(sent.size() - 1);
        assertEquals(BaiduWidgetView.ACTION_UPDATE_WIDGET, last.getAction());
        assertEquals(8, last.getIntExtra("ID", 0));
        assertTrue(last.getBooleanExtra("open torch", false));

        EditViewTest.tap(launcher, frame);
        assertFalse(TorchView.torchOn);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());

        EditViewTest.tap(launcher, frame);
        assertTrue(TorchView.torchOn);
        // Lit just before, so this checks that tearing down the launcher turns the torch off.
        controller.pause().stop().destroy();
        assertFalse(TorchView.torchOn);
    }

    /** With the camera held by another app, a tap leaves the torch off and the launcher closes. */
    @Test
    @Config(shadows = HeldCamera.class)
    public void heldCameraLeavesTorchOff() throws Exception {
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
        Launcher launcher = FolderTest.started(controller);
        EditViewTest.tapWidgetEntry(launcher, 8);
        EditViewTest.tap(launcher, EditViewTest.homeWidget(launcher, 8));
        assertFalse(TorchView.torchOn);
        // Tears the launcher down even though the torch never lit.
        controller.pause().stop().destroy();
    }

    /** The camera as the device gives it while another app holds it. */
    @Implements(Camera.class)
    public static class HeldCamera extends ShadowCamera {
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }
}
