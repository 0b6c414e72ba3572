package com.telvero.internal.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.widget.TextView;

import neymar.jr.wallpaper.fanclub.backgrounds.barcelona.psg.lionel.messi.suares.R;

/**
 * Signal bars (0 to 4) and carrier name on the lock screen. GSM reports its strength in ASU
 * (0..31, 99 unknown) and CDMA in dBm, so the phone type tells how to read the number.
 */
public class SignalWidget extends TextView {
    private int level;
    /**
     * Empty when unknown; show then writes only the bars.
     */
    private String carrierName = "";

    public SignalWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Level starts at 0: four empty bars in the off colour.
        show();
    }

    public void setSignalStrength(int strength, int phoneType) {
        if (phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
            // dBm: -75 and above gives four bars, -85 three, -95 two, -100 one; anything lower
            // gives none.
            level = strength >= -75 ? 4 : strength >= -85 ? 3 : strength >= -95 ? 2 : strength >= -100 ? 1 : 0;
        } else {
            // ASU: 99 (unknown) and 0-2 give no bars, 3-4 one, 5-7 two, 8-11 three, 12 and up
            // four.
            level = strength <= 2 || strength == 99 ? 0 : strength >= 12 ? 4 : strength >= 8 ? 3 : strength >= 5 ? 2 : 1;
        }
        show();
    }

    public void setCarrierName(String name) {
        carrierName = name == null ? "" : name;
        show();
    }

    private void show() {
        StringBuilder text = new StringBuilder(carrierName.isEmpty() ? "" : carrierName + " ");
        for (int i = 0; i < 4; i++) {
            text.append(i < level ? '\u25AE' : '\u25AF');
        }
        setText(text);
        setTextColor(ContextCompat.getColor(getContext(), level > 0 ? R.color.status_on : R.color.status_off));
    }
}
