package com.selnedor.lib.view.rate;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import com.mikhaellopez.circularimageview.R;

/**
 * Shown after a rating below 4 stars: thanks the user instead of sending them to the store.
 */
public class LowRatingDialog {
    /**
     * The OK button has no action beyond closing the dialog. Nothing is sent to the store.
     */
    public static Dialog create(Context context) {
        return new AlertDialog.Builder(context)
                .setTitle(R.string.header_rate_app)
                .setMessage(R.string.low_rating_message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
