/*
 * Builds an animated-GIF loading dialog on a rounded background whose fill colour comes from
 * ColorExtractor run on the GIF's decoded bitmap. onCreateDialog creates the dialog, drawable and
 * GIF view once and caches them in fields. refreshDialog and setBackgroundColor then work on those
 * cached objects. onDismiss clears the cached dialog, so the next onCreateDialog builds a fresh
 * one from the current gifResId. The overridden getters pass the config fields to the base class.
 */
package com.g.gifdialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;

import gif.dialog.base.ui.BaseGifDialog;
import pl.droidsonroids.gif.GifImageView;

public class GifLoadingDialog extends BaseGifDialog {

    private Dialog dialog;
    private GradientDrawable background;
    private GifImageView gifView;
    /**
     * Zero means no resource has been chosen through setGifResource; onCreateDialog then uses the
     * default loading GIF.
     */
    private int gifResId;

    //config
    private int padding = 10;
    private int margin = 10;
    private float dimAmount = 5;
    private float shadowRadius = 5;
    private boolean cancelable = true;
    private boolean fullScreen = false;
    private int cornerRadius = 30;
    private int backgroundColor = Color.parseColor("#001991EC");

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Returns the cached dialog while it exists, so views and listeners are set up only once
        // per show cycle.
        if (dialog == null) {

            dialog = new Dialog(getActivity(), R.style.gif_dialog);
            dialog.setContentView(R.layout.gifloading_main);
            // Outside touch is enabled here whatever the cancelable field holds; that field
            // reaches the base class only through isDialogCancelable.
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            window.setGravity(Gravity.CENTER);

            // The drawable must exist before the setBackgroundColor call below, because that
            // method writes into it and attaches it to the background view.
            background = new GradientDrawable();
            background.setCornerRadius(cornerRadius);

            gifView = dialog.findViewById(R.id.gifImageView);
            if (gifResId == 0) {
                gifResId = R.drawable.loading_default;
            }
            // background colour is derived from the GIF bitmap
            setBackgroundColor(ColorExtractor.extract(BitmapFactory.decodeResource(getResources(), gifResId)));
            gifView.setImageResource(gifResId);

            background.setColor(backgroundColor);
            dialog.findViewById(R.id.mBackground).setBackground(background);
        }
        return dialog;
    }

    /**
     * Does nothing before the dialog is built, but the stored gifResId is still picked up on the
     * next onCreateDialog.
     */
    private void refreshDialog() {
        if (dialog != null) {
            setBackgroundColor(ColorExtractor.extract(BitmapFactory.decodeResource(getResources(), gifResId)));
            gifView.setImageResource(gifResId);
            background.setColor(backgroundColor);
            dialog.findViewById(R.id.mBackground).setBackground(background);
        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Dropping the reference makes the next onCreateDialog rebuild the dialog instead of
        // returning this dismissed one.
        this.dialog = null;
    }

    /**
     * Takes effect at once if the dialog is showing, otherwise when it is next created.
     */
    public void setGifResource(int gifResId) {
        this.gifResId = gifResId;
        refreshDialog();
    }

    /**
     * Dereferences the drawable and the dialog directly, so it can only run after onCreateDialog
     * has created them.
     */
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        background.setColor(backgroundColor);
        dialog.findViewById(R.id.mBackground).setBackground(background);
    }

    @Override
    protected float getDimAmount() {
        return dimAmount;
    }

    @Override
    protected boolean isDialogCancelable() {
        return cancelable;
    }

    @Override
    protected boolean isFullScreen() {
        return fullScreen;
    }

    @Override
    protected int getPadding() {
        return padding;
    }


    /**
     * Dimming behind stays off regardless of dimAmount.
     */
    @Override
    protected boolean isDimBehind() {
        return false;
    }


}
