package com.telvero.internal.controls;

import android.content.Context;
import android.provider.Settings;
import android.view.View;

import com.telvero.internal.widget.KImageButton;

/**
 * Shows whether mobile data is on (the global "mobile_data" setting) and hands clicks to its
 * listener, which decides what a click does.
 */
public class DataButton implements View.OnClickListener {
    private final Context context;
    private final KImageButton button;
    private DataClickListener listener;

    public interface DataClickListener {
        void onDataClick();
    }

    public DataButton(Context context, KImageButton button) {
        this.context = context;
        this.button = button;
        button.setOnClickListener(this);
        refresh();
    }

    public void setListener(DataClickListener listener) {
        this.listener = listener;
    }

    /** 1 when mobile data is on, else 0. */
    public int getState() {
        // Any non-zero value counts as on, and a missing setting counts as off.
        return Settings.Global.getInt(context.getContentResolver(), "mobile_data", 0) == 0 ? 0 : 1;
    }

    public void refresh() {
        // The state is read only here and in the constructor, so callers must call refresh after
        // mobile data changes.
        button.setActive(getState() == 1);
    }

    @Override
    public void onClick(View v) {
        // A click never changes the setting itself; the listener decides.
        if (listener != null) {
            listener.onDataClick();
        }
    }
}
