/*
 * Runnable that turns the torch off through TorchView's static camera field; the parameters are
 * set before stopPreview and release, since a released Camera can no longer be used.
 */
package com.baidu.launcher.ui.widget.baidu.torch;

import android.hardware.Camera;

/**
 * Turns the shared torch off: flash mode off, preview stopped, camera released.
 */
class TurnOffTorchRunnable implements Runnable {
    private final TorchView view;

    TurnOffTorchRunnable(TorchView view) {
        this.view = view;
    }

    @Override
    public void run() {
        Camera camera = TorchView.camera;
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
        camera.stopPreview();
        camera.release();
        // Clearing the shared field makes a second run return at once.
        TorchView.camera = null;
    }
}
