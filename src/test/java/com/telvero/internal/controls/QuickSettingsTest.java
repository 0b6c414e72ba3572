/*
 * Robolectric tests of the quick-settings controls on the inflated view_main page, each built
 * directly around its view. Toggles are checked by the system state they change and by their
 * background colour, shortcut buttons by the listener they call, sliders by the stream volume they
 * set, and status widgets by the text they render from faked battery, memory and signal values. A
 * fresh page is inflated before each test, and system values are set through shadow managers or
 * the Settings tables before a control is built.
 */
package com.telvero.internal.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telvero.internal.widget.KImageButton;
import com.telvero.internal.widget.SignalWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import neymar.jr.wallpaper.fanclub.backgrounds.barcelona.psg.lionel.messi.suares.R;

/** The widget page's controls that LockScreenServiceTest does not reach through the service. */
@RunWith(RobolectricTestRunner.class)
public class QuickSettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    private View page;

    @Before
    public void inflatePage() {
        page = LayoutInflater.from(app).inflate(R.layout.view_main, null);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        return (T) page.findViewById(id);
    }

    private void assertColour(int colorRes, View view) {
        // Needs a ColorDrawable background and compares it with the colour integer resolved from
        // the resource.
        assertEquals(ContextCompat.getColor(app, colorRes), ((ColorDrawable) view.getBackground()).getColor());
    }

    @Test
    public void togglesChangeWifiBluetoothRotationAndShowIt() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        KImageButton wifiButton = view(R.id.img_wifi);
        // Building the control is enough to paint its current state and wire its click; the object
        // itself is not kept.
        new WifiButton(app, wifiButton);
        assertColour(R.color.widget_off, wifiButton);
        wifiButton.performClick();
        assertTrue(wifi.isWifiEnabled());
        assertColour(R.color.widget_on, wifiButton);

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        KImageButton bluetooth = view(R.id.img_bluethooth);
        BluetoothButton bluetoothButton = new BluetoothButton(app, bluetooth);
        bluetooth.performClick();
        assertTrue(adapter.isEnabled());
        assertColour(R.color.widget_on, bluetooth);
        bluetooth.performClick();
        assertFalse(adapter.isEnabled());
        assertColour(R.color.widget_off, bluetooth);
        // The Bluetooth control is kept so release() can be called once its checks are done.
        bluetoothButton.release();

        // Auto-rotate starts off at 0, so one click must store 1.
        Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0);
        KImageButton rotate = view(R.id.img_rotate);
        new RotateButton(app, rotate);
        rotate.performClick();
        assertEquals(1, Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0));
        assertColour(R.color.widget_on, rotate);
    }

    @Test
    public void dataButtonShowsMobileDataAndHandsClicksOn() {
        Settings.Global.putInt(resolver, "mobile_data", 1);
        KImageButton data = view(R.id.img_data);
        DataButton dataButton = new DataButton(app, data);
        assertEquals(1, dataButton.getState());
        assertColour(R.color.widget_on, data);
        final List<String> clicks = new ArrayList<>();
        dataButton.setListener(() -> clicks.add("data"));
        Settings.Global.putInt(resolver, "mobile_data", 0);
        // refresh() rereads the setting after it changes to 0, and only then is the off colour
        // checked.
        dataButton.refresh();
        assertColour(R.color.widget_off, data);
        // A click on the data button must reach the listener set with setListener.
        data.performClick();
        assertEquals(Arrays.asList("data"), clicks);
    }

    @Test
    public void shortcutsCallTheirListeners() {
        final List<String> clicks = new ArrayList<>();
        new CameraButton(app, view(R.id.img_camera)).setListener(() -> clicks.add("camera"));
        new ClockButton(app, view(R.id.img_clock)).setListener(() -> clicks.add("clock"));
        new SettingsButton(app, view(R.id.img_setting)).setListener(() -> clicks.add("settings"));
        for (int id : new int[]{R.id.img_camera, R.id.img_clock, R.id.img_setting}) {
            view(id).performClick();
        }
        assertEquals(Arrays.asList("camera", "clock", "settings"), clicks);
    }

    @Test
    public void autoBrightnessAndVolumeSlidersSetTheirSettings() {
        CheckBox auto = view(R.id.autoBrightCheckbox);
        new AutoBrightnessWidget(app, auto);
        assertColour(R.color.widget_off, auto);
        auto.setChecked(true);
        // A default of -1 tells an unset value apart from either real mode.
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
                Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        SeekBar music = view(R.id.volumn_seekbar);
        // onProgressChanged is called directly with fromUser true instead of dragging the bar, and
        // progress 5 must become the music stream volume.
        new VolumeWidget(app, music).onProgressChanged(music, 5, true);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        SeekBar ring = view(R.id.ring_seekbar);
        new RingVolumeWidget(app, ring).onProgressChanged(ring, 3, true);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_RING));
        // The volume is changed outside the widget; the broadcast plus an idle of the main looper
        // must move the ring slider to 1.
        audio.setStreamVolume(AudioManager.STREAM_RING, 1, 0);
        app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ring.getProgress());
    }

    @Test
    public void statusShowsBatteryAndRam() {
        // Sent sticky before the widget is built, so the values already exist when it is created:
        // level 42 of scale 100 gives 42%, and charging status gives Charging.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 42)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        new BatteryWidget(app, view(R.id.battery_status_text), view(R.id.battery_text));
        assertEquals("Battery 42%", ((TextView) view(R.id.battery_text)).getText().toString());
        assertEquals("Charging", ((TextView) view(R.id.battery_status_text)).getText().toString());

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4L << 30 and 1L << 30 are 4 GiB and 1 GiB, so 3 GiB is in use, shown as 3.0/4.0G, and 3
        // / 4 gives RAM 75%.
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        new RamWidget(app, view(R.id.ram_status_text), view(R.id.ram_text));
        assertEquals("3.0/4.0G", ((TextView) view(R.id.ram_status_text)).getText().toString());
        assertEquals("RAM 75%", ((TextView) view(R.id.ram_text)).getText().toString());
    }

    @Test
    public void signalWidgetReadsCdmaDbmAndUnknownGsm() {
        SignalWidget signal = new SignalWidget(app, null);
        // -90 on CDMA must give two of one glyph followed by two of another; 99 on GSM must give
        // the second glyph four times and the status_off colour.
        signal.setSignalStrength(-90, TelephonyManager.PHONE_TYPE_CDMA);
        assertEquals("\u25AE\u25AE\u25AF\u25AF", signal.getText().toString());
        signal.setSignalStrength(99, TelephonyManager.PHONE_TYPE_GSM);
        assertEquals("\u25AF\u25AF\u25AF\u25AF", signal.getText().toString());
        assertEquals(ContextCompat.getColor(app, R.color.status_off), signal.getCurrentTextColor());
    }
}
