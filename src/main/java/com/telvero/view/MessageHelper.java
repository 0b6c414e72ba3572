/*
 * Shows a text as a short toast in the given context.
 */
package com.telvero.view;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages to the user.
 */
public class MessageHelper {
    public static void showMessage(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
