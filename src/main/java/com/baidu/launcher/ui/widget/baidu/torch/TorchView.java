/*
 * A widget that toggles the camera flash as a torch. The Camera object and the torch flag are
 * static, so every instance shares one camera and one on/off state. A tap opens the camera on this
 * view's SurfaceView and sets torch mode, or posts a runnable to turn it off. Each change is
 * broadcast with this widget's id so other instances can refresh their icons. An attach count
 * makes sure the torch is shut off when the last attached instance leaves its window.
 */
package com.baidu.launcher.ui.widget.baidu.torch;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.launcher.R;
import com.baidu.launcher.stats.StatsReporter;
import com.baidu.launcher.data.model.LauncherItem;
import com.baidu.launcher.ui.widget.baidu.WidgetListener;

/**
 *
 * 闪光灯.
 */
public class TorchView extends FrameLayout implements View.OnClickListener, WidgetListener {

    private SurfaceView preview;
    private ImageView torchIcon;

    /**
     * Opened in onClick. It is released either when the last widget detaches or through
     * TurnOffTorchRunnable.
     */
    public static Camera camera;
    public static boolean torchOn = false;
    private static int referenceCount = 0;
    /**
     * Sent as the ID extra with every update broadcast.
     */
    private static int widgetId = 8;

    public TorchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        preview = (SurfaceView)findViewById(R.id.sfv);
        // The preview surface is set to push buffers before the camera is given its holder in
        // onClick.
        preview.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        torchIcon = (ImageView)findViewById(R.id.widget_torch_icon);
        // The icon follows the shared flag, so a newly inflated widget shows the current torch
        // state.
        if (torchOn) {
            torchIcon.setBackgroundResource(R.drawable.flashlight_open);
        } else {
            torchIcon.setBackgroundResource(R.drawable.flashlight_close);
        }
        setOnClickListener(this);

        super.onFinishInflate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Counts the widgets on screen (a preview that is only inflated never detaches). The torch
        // is shut off on detach only when this count drops to 0.
        referenceCount++;
    }

    @Override
    protected void onDetachedFromWindow() {

        referenceCount--;
        // Runs only when no attached instance is left and the torch is on. It stops the preview,
        // releases the camera, clears the flag and broadcasts false.
        if (referenceCount <= 0 && torchOn ) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.stopPreview();
            camera.release();
            torchOn = false;
            sendUpdateBroadcast(getContext(), torchOn);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        if (!torchOn) {
            torchIcon.setBackgroundResource(R.drawable.flashlight_open);
            // torchOn is set before the camera opens, and set back with the icon when it does not
            // open. On either failure the method returns early and sends no broadcast.
            torchOn = true;
            try {
                // If opening or binding the preview throws, any opened camera is released and the
                // reference cleared. This keeps a half-opened camera from being held.
                camera = Camera.open();
                camera.setPreviewDisplay(preview.getHolder());
            } catch (Exception ex) {
                    if (camera != null) {
                        camera.release();
                        camera = null;
                    }
                torchOn = false;
                torchIcon.setBackgroundResource(R.drawable.flashlight_close);
                Toast.makeText(this.getContext(), R.string.flashlight_cant_open, Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
                camera.startPreview();
                StatsReporter.recordTorchOpen(getContext());
            } catch (Exception ex) {
                Toast.makeText(getContext(), R.string.flashlight_cant_open, Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            torchIcon.setBackgroundResource(R.drawable.flashlight_close);
            torchOn = false;
            // Turning the torch off is posted to this view's message queue. The flag and the icon
            // change at once, so the broadcast below already reports off.
            this.post(new TurnOffTorchRunnable(this));
        }
        sendUpdateBroadcast(getContext(), torchOn);
    }

    /**
     * Static, so the detach path can call it. Receivers read the open torch and ID extras.
     */
    public static void sendUpdateBroadcast(Context context, boolean open) {
        Intent intent = new Intent("com.baidu.launcher.action.UPDATE_WIDGET");
        intent.putExtra("open torch", open);
        intent.putExtra("ID", widgetId);
        context.sendBroadcast(intent);
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDetach() {
    }

    @Override
    public void onIntentReceived(Intent intent) {
        // The extra's value is discarded. The icon is set only from the shared torchOn flag.
        intent.getBooleanExtra("open torch", false);
        if (torchOn) {
            torchIcon.setBackgroundResource(R.drawable.flashlight_open);
        } else {
            torchIcon.setBackgroundResource(R.drawable.flashlight_close);
        }
        
    }

    @Override
    public void onItemAttached(LauncherItem item) {
    }

    @Override
    public void onItemRemoved(LauncherItem item, boolean rollback) {
    }

    @Override
    public void onItemLaunched(LauncherItem item, Intent intent) {
    }

}
