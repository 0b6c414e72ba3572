/*
 * Brings up LockScreenService as the app does and checks unlocking by swipe and by pattern,
 * failed-attempt counting, the security question, clock text and background, hiding during a call,
 * the quick controls, the calculator and the notification list fed by NotificationService. start()
 * puts each new controller first in running, and stop() destroys all of them. tearDown also
 * disconnects the listener that post() connected. After UI actions the main looper is idled so
 * posted work runs before asserting.
 */
package com.telvero.activity;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvero.MyApplication;
import com.telvero.internal.Point;
import com.telvero.internal.widget.PatternHasher;
import com.telvero.notification.NotificationService;
import com.telvero.util.AppSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import neymar.jr.wallpaper.fanclub.backgrounds.barcelona.psg.lionel.messi.suares.R;
import testutil.PatternDrawer;

/** The lock screen started as the app starts it: the screen goes off and AppInitializer asks for the service. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockScreenServiceTest {
    final Application app = RuntimeEnvironment.getApplication();
    final AppSettings settings = AppSettings.getInstance(app);
    /**
     * The file the app's settings live in; tests write keys such as "lock_enabled" to it directly.
     */
    final SharedPreferences prefs = app.getSharedPreferences("app_settings", 0);
    /**
     * Newest first; a test that calls start() several times keeps every started service here until
     * stop().
     */
    final List<ServiceController<LockScreenService>> running = new ArrayList<>();
    /**
     * The most recently started service.
     */
    LockScreenService service;
    NotificationService listener;

    void start() {
        // The screen-off broadcast makes the app request the service; Robolectric only records the
        // intent, so the service is built from it and given create and one start command.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(0);
        // Added at index 0 so that running.get(0) is the newest.
        running.add(0, Robolectric.buildService(LockScreenService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1));
        idle(0);
        service = running.get(0).get();
    }

    void stop() {
        while (!running.isEmpty()) running.remove(0).destroy();
        idle(0);
    }

    @After
    public void tearDown() {
        stop();
        // Paired with the onListenerConnected call in post().
        if (listener != null) listener.onListenerDisconnected();
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    void setPattern() {
        // Points are (row, column), so this pattern is cells 0, 1, 2 and 5 in a 3x3 grid numbered
        // row by row, which draw(0, 1, 2, 5) repeats.
        settings.setPattern(PatternHasher.patternToHash(Arrays.asList(
                new Point(0, 0), new Point(0, 1), new Point(0, 2), new Point(1, 2))));
        settings.setPatternEnabled(true);
    }

    void draw(int... cells) {
        PatternDrawer.draw(service.patternView, cells);
        // A second of fake time lets the delayed reaction to the drawn pattern run.
        idle(1000);
    }

    View view(int id) {
        return service.lockView.findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    boolean stopped() {
        // Being stopped by itself is how these tests tell that the lock let the user through.
        return shadowOf(service).isStoppedBySelf();
    }

    /** A finger moved sideways by dx at y of the window: down, four moves, up. */
    void swipe(float y, float dx) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 5; i++) {
            // Actions 0, 2 and 1 are down, move and up; x starts at 60 and covers dx in four
            // steps, so dx 200 gives 60, 110, 160, 210, 260 and then up at 260, 20 ms apart.
            service.lockView.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, i == 0 ? 0 : i == 5 ? 1 : 2,
                    60 + dx * Math.min(i, 4) / 4, y, 0));
        }
        idle(0);
    }

    @Test
    public void screenOffStartsTheLockWhileOnAndASwipeUnlocksWithoutPattern() {
        prefs.edit().putBoolean("lock_enabled", false).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(0);
        // With the lock disabled, screen off starts no service.
        assertNull(shadowOf(app).getNextStartedService());
        prefs.edit().putBoolean("lock_enabled", true).commit();
        // Counted before start and compared after stop, to show that the service unregisters each
        // receiver it added.
        int receivers = shadowOf(app).getRegisteredReceivers().size();
        start();
        assertTrue(service.lockView.isAttachedToWindow());
        // With no pattern set, a 200 px swipe at y 300 is enough to unlock.
        swipe(300, 200);
        assertTrue(stopped());
        stop();
        assertFalse(service.lockView.isAttachedToWindow());
        assertEquals(receivers, shadowOf(app).getRegisteredReceivers().size());
    }

    @Test
    public void wrongPatternsCountTheSixthAlertsTheRightOneUnlocks() {
        setPattern();
        // Four stored failures: the next wrong draw makes 5, shows the wrong text and vibrates for
        // 300 ms without a toast; the sixth shows the too-many toast; the right pattern unlocks
        // and resets the count to 0.
        settings.setFailedAttempts(4);
        start();
        // The bottom row, which is not the pattern.
        draw(6, 7, 8);
        assertEquals(5, settings.getFailedAttempts());
        assertEquals(VISIBLE, service.wrongPassText.getVisibility());
        assertEquals(300, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
        assertNull(ShadowToast.getTextOfLatestToast());
        draw(6, 7, 8);
        assertEquals(app.getString(R.string.app_lock_too_many_attempts), ShadowToast.getTextOfLatestToast());
        assertFalse(stopped());
        draw(0, 1, 2, 5);
        assertTrue(stopped());
        assertEquals(0, settings.getFailedAttempts());
    }

    @Test
    public void withAnAnswerTheSixthFailureOffersTheQuestionWhoseAnswerOpensTheNewPattern() {
        prefs.edit().putString("security_answer", "Blue").putInt("security_question", 1).commit();
        setPattern();
        // Five earlier failures make this draw the sixth; with an answer set, the wrong text stays
        // hidden and the forgot text opens the question.
        settings.setFailedAttempts(5);
        start();
        draw(6, 7, 8);
        assertEquals(GONE, service.wrongPassText.getVisibility());
        service.forgotPassText.performClick();
        assertEquals(VISIBLE, view(R.id.forgetPassLayout).getVisibility());
        assertEquals(app.getResources().getStringArray(R.array.confirm_questions)[1], text(R.id.questionText));
        // Lowercase "blue" is refused with the inform text, so the answer match is case-sensitive;
        // "Blue" unlocks and opens the new-pattern screen.
        service.answerEdit.setText("blue");
        view(R.id.ok_btn).performClick();
        assertEquals(VISIBLE, service.answerInformText.getVisibility());
        assertFalse(stopped());
        service.answerEdit.setText("Blue");
        view(R.id.ok_btn).performClick();
        assertTrue(stopped());
        assertEquals(TKSetNewPatternActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    Bitmap shown(int id) {
        // The view's drawable must be a BitmapDrawable for this cast.
        return ((BitmapDrawable) ((ImageView) view(id)).getDrawable()).getBitmap();
    }

    boolean showsWall(int drawable) {
        // Compares pixels, not objects, with the drawable resource.
        return shown(R.id.layout_parent).sameAs(((BitmapDrawable) app.getDrawable(drawable)).getBitmap());
    }

    @Test
    public void clockTextsAndBackgroundFollowTheSettings() throws Exception {
        start();
        idle(1000);
        // The 12-hour default gives an optional leading 1, one digit, the minutes and AM or PM.
        assertTrue(text(R.id.hourMinute).matches("1?\\d:\\d\\d [AP]M"));
        assertEquals(GONE, service.customText.getVisibility());
        assertEquals(app.getString(R.string.slide_to_unlock), text(R.id.highlight));
        assertTrue(showsWall(R.drawable.wall1));
        assertEquals(90, shown(R.id.blur_bg).getWidth());

        prefs.edit().putBoolean("format_24_hour", true).putBoolean("custom_text_enabled", true)
                .putString("custom_text", "Mine").putString("slide_text", "Go").commit();
        // A bare name such as "wall2" selects the drawable of that name.
        settings.setBackgroundPath("wall2");
        start();
        idle(1000);
        assertTrue(text(R.id.hourMinute).matches("\\d\\d:\\d\\d"));
        assertEquals("Mine", service.customText.getText().toString());
        assertEquals("Go", text(R.id.highlight));
        assertTrue(showsWall(R.drawable.wall2));

        File file = new File(app.getCacheDir(), "bg.png");
        Bitmap red = Bitmap.createBitmap(60, 100, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A file path selects a picture file instead.
        settings.setBackgroundPath(file.getPath());
        start();
        assertTrue(shown(R.id.layout_parent).sameAs(red));
        // A solid red image stays red at its centre (30, 50) after blurring.
        assertEquals(Color.RED, shown(R.id.blur_bg).getPixel(30, 50));
    }

    @Test
    public void ringingHidesTheLockAndThePhoneListenerShowsSignal() {
        start();
        ShadowTelephonyManager phone = shadowOf(service.getSystemService(TelephonyManager.class));
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        // A ringing call hides the lock view, and going idle shows it again.
        assertEquals(GONE, service.lockView.getVisibility());
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        assertEquals(VISIBLE, service.lockView.getVisibility());
        phone.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        phone.setSimState(TelephonyManager.SIM_STATE_READY);
        phone.setNetworkOperatorName("Loopback");
        phone.setServiceState(new ServiceState());
        phone.setSignalStrength(new SignalStrength() {
            @Override
            public int getGsmSignalStrength() {
                return 14;
            }
        });
        // The operator name is followed by bar characters; a GSM strength of 14 gives four.
        assertEquals("Loopback \u25AE\u25AE\u25AE\u25AE", service.signalWidget.getText().toString());
    }

    @Test
    public void soundShowsTheRingerModeFlashLightsTheBackCameraStorageAndBrightnessShow() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // ShadowStatFs uses 4096-byte blocks: 8<<20 blocks is 32G in all and 1<<20 available is
        // 4G, so 28 of 32 are shown as used.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 8 << 20, 1 << 20, 1 << 20);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        // Mode 1 is automatic brightness, so the checkbox starts out checked.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
        start();
        view(R.id.img_sound).performClick();
        // The first tap switches the ringer to vibrate and reports it in toastText.
        assertEquals(app.getString(R.string.sound_vibrate), service.toastText.getText().toString());
        assertEquals(VISIBLE, service.toastText.getVisibility());
        view(R.id.img_flash).performClick();
        // The first flash tap opens the shared back camera in torch mode; the second releases it.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH,
                MyApplication.getInstance().getCamera().getParameters().getFlashMode());
        view(R.id.img_flash).performClick();
        assertNull(MyApplication.getInstance().getCamera());
        assertEquals("28/32G", text(R.id.storageStatusText));
        CheckBox auto = (CheckBox) view(R.id.autoBrightCheckbox);
        assertTrue(auto.isChecked());
        // Moving the bar by key sets the window's own brightness to 87/255 and turns auto off.
        view(R.id.seekbar_birghtness).onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        idle(0);
        assertEquals(87 / 255f, ((WindowManager.LayoutParams) service.lockView.getLayoutParams()).screenBrightness, 1e-6);
        assertFalse(auto.isChecked());
    }

    @Test
    public void calculatorSaysNoneElseLaunchesItAndTheLockComesBack() {
        setPattern();
        start();
        view(R.id.img_calcultor).performClick();
        idle(0);
        // With nothing resolving the calculator intent, the lock view's own toast shows the
        // no-calculator text.
        assertEquals(app.getString(R.string.no_calculator), text(R.id.toast));
        ResolveInfo calculator = new ResolveInfo();
        calculator.activityInfo = new ActivityInfo();
        calculator.activityInfo.packageName = calculator.activityInfo.name = "org.calc";
        // A MAIN intent with the calculator category now resolves to org.calc.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_CALCULATOR), calculator);
        view(R.id.img_calcultor).performClick();
        assertEquals("org.calc", shadowOf(app).getNextStartedActivity().getPackage());
        idle(0);
        // Launching hides the lock and returns the pager to page 0; two seconds later the lock is
        // shown again without stopping the service.
        assertEquals(GONE, service.lockView.getVisibility());
        assertEquals(0, service.viewPager.getCurrentItem());
        idle(2000);
        assertEquals(VISIBLE, service.lockView.getVisibility());
        assertFalse(stopped());
    }

    /** As the system does: the notification becomes active, then the connected listener hears of it. */
    void post(int id) {
        // The listener is built and connected once and reused for later posts.
        if (listener == null) {
            listener = Robolectric.buildService(NotificationService.class).create().get();
            listener.onListenerConnected();
        }
        Notification n = new Notification.Builder(app, "c").setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentIntent(PendingIntent.getActivity(app, id, new Intent("open." + id), PendingIntent.FLAG_IMMUTABLE))
                .setContentTitle("title " + id).build();
        StatusBarNotification sbn = new StatusBarNotification(app.getPackageName(), app.getPackageName(), id, null,
                0, 0, n, Process.myUserHandle(), null, id);
        // Added to the active set so getActiveNotifications reports it, which the dismissal check
        // relies on.
        shadowOf(listener).addActiveNotification(sbn);
        listener.onNotificationPosted(sbn);
    }

    @Test
    public void postedNotificationsListAndASwipePastAThirdDismissesOne() {
        post(1);
        start();
        // One notification is posted before start and one after, so the list shows both those
        // active at start and those arriving later.
        post(2);
        assertEquals(2, service.notificationList.getCount());
        int[] at = new int[2];
        service.notificationList.getChildAt(0).getLocationInWindow(at);
        // Nine px below the first row's top; a 60 px swipe leaves it, while 200 px dismisses it
        // from both the list and the listener's active set.
        swipe(at[1] + 9, 60);
        assertEquals(2, service.notificationList.getCount());
        swipe(at[1] + 9, 200);
        assertEquals(1, service.notificationList.getCount());
        assertEquals(1, listener.getActiveNotifications().length);
        assertFalse(stopped());
    }

    @Test
    public void tappedNotificationOpensAfterUnlockAndTheListStopsListening() {
        setPattern();
        post(1);
        start();
        // With a pattern set, tapping the notification keeps the pager on page 0 until the pattern
        // is drawn.
        service.notificationList.performItemClick(null, 0, 0);
        assertEquals(0, service.viewPager.getCurrentItem());
        draw(0, 1, 2, 5);
        assertTrue(stopped());
        // Nothing is opened at unlock; the notification's intent starts only once the service is
        // destroyed.
        assertNull(shadowOf(app).getNextStartedActivity());
        stop();
        assertEquals("open.1", shadowOf(app).getNextStartedActivity().getAction());
        post(2);
        // The destroyed service's list stays at 1, so it no longer hears new posts.
        assertEquals(1, service.notificationList.getCount());
    }
}
