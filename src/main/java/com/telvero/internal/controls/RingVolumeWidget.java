package com.telvero.internal.controls;

import android.content.Context;
import android.media.AudioManager;
import android.widget.SeekBar;

/**
 * Slider over the ring volume, with the same receiver as the music one.
 */
public class RingVolumeWidget extends VolumeWidget {
    public RingVolumeWidget(Context context, SeekBar seekBar) {
        // The stream is the only difference; the slider range and receiver come from VolumeWidget.
        super(context, seekBar, AudioManager.STREAM_RING);
    }
}
