/*
 * Forwards clicks on an ImageButton to whatever ClockClickListener was last passed to setListener.
 * With none set, a click does nothing.
 */
package com.telvero.internal.controls;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

/**
 * The clock shortcut: hands its clicks to the listener, which opens the app.
 */
public class ClockButton implements View.OnClickListener {
    private ClockClickListener listener;

    public interface ClockClickListener {
        void onClockClick();
    }

    public ClockButton(Context context, ImageButton button) {
        button.setOnClickListener(this);
    }

    public void setListener(ClockClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Checked on each click, so the listener may be set or replaced at any time after
        // construction.
        if (listener != null) {
            listener.onClockClick();
        }
    }
}
