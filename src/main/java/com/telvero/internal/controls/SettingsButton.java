/*
 * Routes clicks on an image button to a single listener, which is set later through setListener
 * and can be replaced or cleared.
 */
package com.telvero.internal.controls;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

/**
 * The settings shortcut: hands its clicks to the listener, which opens the app.
 */
public class SettingsButton implements View.OnClickListener {
    private SettingsClickListener listener;

    public interface SettingsClickListener {
        void onSettingsClick();
    }

    public SettingsButton(Context context, ImageButton button) {
        button.setOnClickListener(this);
    }

    public void setListener(SettingsClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Clicks made before a listener is set, or after it is set to null, do nothing.
        if (listener != null) {
            listener.onSettingsClick();
        }
    }
}
