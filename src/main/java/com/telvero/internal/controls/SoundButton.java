package com.telvero.internal.controls;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;

import com.telvero.activity.LockScreenService;
import com.telvero.internal.widget.KImageButton;

import neymar.jr.wallpaper.fanclub.backgrounds.barcelona.psg.lionel.messi.suares.R;

/**
 * Steps the ringer mode from normal to vibrate to silent and back, and shows the new mode in the
 * lock screen's toast text for two seconds. Modes are coloured on, in between and off.
 */
public class SoundButton implements View.OnClickListener {
    // indexed by ringer mode: RINGER_MODE_SILENT (0), RINGER_MODE_VIBRATE (1), RINGER_MODE_NORMAL (2)
    private static final int[] COLORS = {R.color.widget_off, R.color.widget_mid, R.color.widget_on};
    /**
     * Indexed by ringer mode, in the same order as COLORS.
     */
    private static final int[] NAMES = {R.string.sound_silent, R.string.sound_vibrate, R.string.sound_normal};
    private final AudioManager audioManager;
    private final KImageButton button;
    private final LockScreenService service;
    /**
     * Posted on toastText, so it runs on that view's thread.
     */
    private final Runnable hideToast = new Runnable() {
        @Override
        public void run() {
            service.toastText.setVisibility(View.GONE);
        }
    };

    public SoundButton(Context context, KImageButton button, LockScreenService service) {
        this.button = button;
        this.service = service;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        button.setOnClickListener(this);
        button.setColor(COLORS[audioManager.getRingerMode()]);
    }

    @Override
    public void onClick(View v) {
        // (mode + 2) % 3 steps 2 to 1 to 0 and back to 2: normal, vibrate, silent, normal.
        audioManager.setRingerMode((audioManager.getRingerMode() + 2) % 3);
        // Read back so the colour and text follow the mode the system holds, not the one asked
        // for.
        int mode = audioManager.getRingerMode();
        button.setColor(COLORS[mode]);
        service.toastText.setText(NAMES[mode]);
        service.toastText.setVisibility(View.VISIBLE);
        // Drops any pending hide, so each click keeps the text up for a full two seconds.
        service.toastText.removeCallbacks(hideToast);
        service.toastText.postDelayed(hideToast, 2000);
    }
}
