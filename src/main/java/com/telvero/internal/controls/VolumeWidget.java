/*
 * Binds a seek bar to one audio stream. The constructor sizes the bar to the stream's maximum,
 * shows the current level and registers a receiver. User drags then write the volume, and
 * volume-change broadcasts move the bar back to the system level. Subclasses choose the stream
 * through the protected constructor.
 */
package com.telvero.internal.controls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.widget.SeekBar;

/**
 * Slider over the music volume. The receiver follows volume changes made elsewhere; it is
 * registered with the given context, and the lock screen service unregisters it.
 */
public class VolumeWidget implements SeekBar.OnSeekBarChangeListener {
    private final AudioManager audioManager;
    private final SeekBar seekBar;
    private final int stream;
    /**
     * Public so the owner can pass it to unregisterReceiver. It runs for a change on any stream
     * and re-reads only this widget's stream.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            seekBar.setProgress(audioManager.getStreamVolume(stream));
        }
    };

    public VolumeWidget(Context context, SeekBar seekBar) {
        this(context, seekBar, AudioManager.STREAM_MUSIC);
    }

    protected VolumeWidget(Context context, SeekBar seekBar, int stream) {
        this.seekBar = seekBar;
        this.stream = stream;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        seekBar.setMax(audioManager.getStreamMaxVolume(stream));
        seekBar.setProgress(audioManager.getStreamVolume(stream));
        seekBar.setOnSeekBarChangeListener(this);
        context.registerReceiver(receiver, new IntentFilter("android.media.VOLUME_CHANGED_ACTION"));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set by the receiver is not from the user, so it is not written back to the
        // stream. The flags value 0 asks for no system volume panel or sound.
        if (fromUser) {
            audioManager.setStreamVolume(stream, progress, 0);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
