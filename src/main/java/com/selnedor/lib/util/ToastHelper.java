package com.selnedor.lib.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Short messages. Over a full-screen overlay a system toast may not show, so a caller can hand in
 * a text view of its own: the text shows there and hides again after the toast's time.
 */
public class ToastHelper {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void showToast(Context context, String text, boolean longDuration, final TextView view) {
        // Without a view of its own, the system toast is shown.
        if (view == null) {
            Toast.makeText(context, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            return;
        }
        // Must run on the main thread, since it touches the view directly.
        view.setText(text);
        view.setVisibility(View.VISIBLE);
        Runnable hide = new Runnable() {
            @Override
            public void run() {
                // a later message owns the view now and hides it itself
                if (view.getTag() == this) {
                    view.setVisibility(View.GONE);
                }
            }
        };
        // The tag marks the latest message, so only its hide runs. An earlier message's timer
        // leaves the view alone.
        view.setTag(hide);
        // 3.5 s and 2 s, the lengths of a long and a short system toast.
        handler.postDelayed(hide, longDuration ? 3500 : 2000);
    }
}
