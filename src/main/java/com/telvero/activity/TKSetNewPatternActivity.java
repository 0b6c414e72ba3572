/*
 * Runs a two-step pattern setup over a LockPatternView. The activity registers itself as the
 * view's listener, and onPatternDetected moves between the steps using firstHash as its only
 * state. While firstHash is null, a drawing of at least MIN_CELLS cells is hashed and kept, and
 * the next drawing is hashed and compared with it. A match writes the hash and the enabled flag to
 * AppSettings and finishes. A mismatch clears firstHash, so the user starts again from the first
 * drawing.
 */
package com.telvero.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.telvero.internal.Point;
import com.telvero.internal.widget.LockPatternView;
import com.telvero.internal.widget.PatternHasher;
import com.telvero.util.AppSettings;

import java.util.List;

import neymar.jr.wallpaper.fanclub.backgrounds.barcelona.psg.lionel.messi.suares.R;

/**
 * Sets a new unlock pattern: drawn once, then again to confirm. A match stores its hash as the
 * lock screen's pattern, turns the pattern on and closes the screen; a mismatch starts over.
 */
public class TKSetNewPatternActivity extends Activity implements LockPatternView.OnPatternListener {
    /**
     * The cell count is checked only on the first drawing. For example, a three-cell pattern
     * leaves firstHash null and shows the too-short message.
     */
    static final int MIN_CELLS = 4;
    TextView infoText;
    String firstHash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_new_pattern);
        infoText = findViewById(R.id.newPatternInfo);
        ((LockPatternView) findViewById(R.id.newPattern)).setOnPatternListener(this);
    }

    @Override
    public void onPatternDetected(List<Point> pattern) {
        // Null means no first drawing is kept yet. It is set only after a long-enough pattern and
        // cleared again on a mismatch.
        if (firstHash == null) {
            if (pattern.size() < MIN_CELLS) {
                infoText.setText(R.string.pattern_too_short);
            } else {
                firstHash = PatternHasher.patternToHash(pattern);
                infoText.setText(R.string.pattern_confirm);
            }
        } else if (firstHash.equals(PatternHasher.patternToHash(pattern))) {
            // The hash is stored before the pattern is switched on.
            AppSettings.getInstance(this).setPattern(firstHash);
            AppSettings.getInstance(this).setPatternEnabled(true);
            Toast.makeText(this, R.string.pattern_saved, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            firstHash = null;
            infoText.setText(R.string.pattern_mismatch);
        }
    }

    @Override
    public void onPatternStart() {
    }

    @Override
    public void onPatternCleared() {
    }

    @Override
    public void onPatternCellAdded(List<Point> pattern) {
    }
}
