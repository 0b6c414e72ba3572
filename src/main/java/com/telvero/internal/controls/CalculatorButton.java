/*
 * Forwards clicks on an ImageButton to whatever CalculatorClickListener was last passed to
 * setListener. With none set, a click does nothing.
 */
package com.telvero.internal.controls;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

/**
 * The calculator shortcut: hands its clicks to the listener, which opens the app.
 */
public class CalculatorButton implements View.OnClickListener {
    private CalculatorClickListener listener;

    public interface CalculatorClickListener {
        void onCalculatorClick();
    }

    public CalculatorButton(Context context, ImageButton button) {
        button.setOnClickListener(this);
    }

    public void setListener(CalculatorClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Checked on each click, so the listener may be set or replaced at any time after
        // construction.
        if (listener != null) {
            listener.onCalculatorClick();
        }
    }
}
