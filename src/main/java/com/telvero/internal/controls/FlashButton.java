/*
 * Toggles a camera torch, keeping its own on flag as the state and painting the button in the on
 * or off colour after every click. MyApplication holds the camera. This class asks it to open one,
 * sets the flash mode and starts the preview. The off click puts the flash out, stops the preview
 * and hands the camera back through releaseCamera.
 */
package com.telvero.internal.controls;

import android.content.Context;
import android.hardware.Camera;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageButton;

import com.selnedor.lib.Logger;
import com.telvero.MyApplication;

import neymar.jr.wallpaper.fanclub.backgrounds.barcelona.psg.lionel.messi.suares.R;

/**
 * The torch: turning it on opens the back camera through MyApplication and lights its flash;
 * turning it off puts the flash out and releases the camera.
 */
public class FlashButton implements View.OnClickListener {
    private final Context context;
    private final ImageButton button;
    /**
     * Starts false, so the button first shows off. It becomes true only after a camera was opened
     * and set to torch mode.
     */
    private boolean on;

    public FlashButton(Context context, ImageButton button) {
        this.context = context;
        this.button = button;
        button.setOnClickListener(this);
        show();
    }

    @Override
    public void onClick(View v) {
        try {
            if (on) {
                Camera camera = MyApplication.getInstance().getCamera();
                if (camera != null) {
                    setFlashMode(camera, Camera.Parameters.FLASH_MODE_OFF);
                    camera.stopPreview();
                    MyApplication.getInstance().releaseCamera();
                }
                // Cleared even when no camera is held, so the flag cannot stay stuck on.
                on = false;
            } else {
                Camera camera = MyApplication.getInstance().openCamera();
                // A null camera leaves the flag false, so the next click tries to open one again.
                if (camera != null) {
                    setFlashMode(camera, Camera.Parameters.FLASH_MODE_TORCH);
                    camera.startPreview();
                    on = true;
                }
            }
        } catch (RuntimeException e) {
            // Camera calls report failure with runtime exceptions. The exception is logged, and
            // the flag keeps whatever value it had when the throw happened.
            Logger.logError(e);
        }
        // Runs after the try block, so the colour matches the flag even after a failure.
        show();
    }

    /**
     * The parameters object is a separate copy and takes effect only when passed back to
     * setParameters.
     */
    private static void setFlashMode(Camera camera, String mode) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(mode);
        camera.setParameters(parameters);
    }

    private void show() {
        button.setBackgroundColor(ContextCompat.getColor(context, on ? R.color.widget_on : R.color.widget_off));
    }
}
