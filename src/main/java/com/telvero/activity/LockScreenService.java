/*
 * Runs the lock screen as a started service that inflates a full-screen layout and adds it
 * directly to the window manager as an overlay, rather than showing an activity. onCreate builds
 * everything in a fixed order: settings and typeface, the inflated views, a ViewPager whose pages
 * are an optional pattern page followed by the main widget page, the backgrounds and listeners,
 * the clock, the notification list, and finally the overlay window and the phone-state listener.
 * The screen is unlocked by calling stopSelf. onDestroy then removes the overlay, stops the
 * listeners and ticker, and sends any notification intent picked while locked. messageHandler lets
 * widgets and click handlers post brightness, visibility, app-launch and toast work onto the
 * service's own thread.
 */
package com.telvero.activity;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.StatFs;
import android.os.SystemClock;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;
import com.selnedor.lib.Logger;
import com.selnedor.lib.util.IntentHelper;
import com.selnedor.lib.util.ScreenUtils;
import com.selnedor.lib.util.ToastHelper;
import com.telvero.activity.applock.service.AppLockService;
import com.telvero.activity.launch.AppLaunchTask;
import com.telvero.internal.Point;
import com.telvero.internal.controls.AutoBrightnessWidget;
import com.telvero.internal.controls.BatteryWidget;
import com.telvero.internal.controls.BluetoothButton;
import com.telvero.internal.controls.BrightnessWidget;
import com.telvero.internal.controls.CalculatorButton;
import com.telvero.internal.controls.CameraButton;
import com.telvero.internal.controls.ClockButton;
import com.telvero.internal.controls.DataButton;
import com.telvero.internal.controls.FlashButton;
import com.telvero.internal.controls.RamWidget;
import com.telvero.internal.controls.RingVolumeWidget;
import com.telvero.internal.controls.RotateButton;
import com.telvero.internal.controls.SettingsButton;
import com.telvero.internal.controls.SoundButton;
import com.telvero.internal.controls.VolumeWidget;
import com.telvero.internal.controls.WifiButton;
import com.telvero.internal.ui.BlurredDrawable;
import com.telvero.internal.ui.RecyclingImageView;
import com.telvero.internal.widget.BluetoothWidget;
import com.telvero.internal.widget.DataWidget;
import com.telvero.internal.widget.LockPatternView;
import com.telvero.internal.widget.PatternHasher;
import com.telvero.internal.widget.SignalWidget;
import com.telvero.notification.NotificationItem;
import com.telvero.notification.NotificationListManager;
import com.telvero.util.AnalyticsTracker;
import com.telvero.util.AppSettings;
import com.telvero.util.BitmapUtils;
import com.telvero.util.DeviceUtils;
import com.telvero.view.ui.EnhancedListView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import neymar.jr.wallpaper.fanclub.backgrounds.barcelona.psg.lionel.messi.suares.R;

/**
 * Implements the click listeners of the calculator, camera, clock, data and settings controls.
 * Each control calls back into the service, which then decides whether to stop itself or move to
 * the pattern page.
 */
public class LockScreenService extends Service implements CalculatorButton.CalculatorClickListener,
        CameraButton.CameraClickListener, ClockButton.ClockClickListener,
        DataButton.DataClickListener, SettingsButton.SettingsClickListener {

    String logTag = "LOCK SCREENVIEW::" + LockScreenService.class.getSimpleName();
    ViewPager viewPager;
    RelativeLayout forgotPassLayout;
    RelativeLayout mainLockLayout;
    TextView questionText;
    EditText answerEdit;
    TextView answerInformText;
    RelativeLayout timeArea;
    TelephonyManager telephonyManager;
    /**
     * Shared by the clock ticker and the delayed pattern clear. onDestroy removes only clockTicker
     * from it, so a pending pattern clear can still run after the overlay is gone.
     */
    Handler handler = new Handler();
    ViewGroup lockView;
    TextView hourMinuteText, fullDateText;
    /**
     * Built lazily on the first tick and then kept, so a change to the 24-hour setting only takes
     * effect when the service is created again.
     */
    SimpleDateFormat timeFormat;
    Date currentDate;
    DateFormat dateFormat;
    Runnable clockTicker;
    Context context;
    boolean lockAllowed = true;
    PhoneCallListener phoneListener;
    TextView customText;
    TextView wrongPassText;
    TextView forgotPassText;
    /**
     * Content intent of a tapped notification. It is held until onDestroy sends it. Moving back to
     * the widget page clears it, so backing out of an unlock does not launch it later.
     */
    PendingIntent pendingIntent;
    EnhancedListView notificationList;
    NotificationListManager notificationManager;
    NotificationListManager.NotificationAdapter notificationAdapter;
    SignalWidget signalWidget;
    public TextView toastText;
    String fontFile;
    String[] fonts;
    Typeface typeface;
    private WindowManager windowManager;
    /**
     * Pages in pager order: the pattern page at index 0 when a pattern is enabled, then the main
     * widget page. The pager adapter reads this list directly, so its order decides what positions
     * 0 and 1 mean everywhere else.
     */
    private List<View> pageViews;
    private LockPagerAdapter pagerAdapter;
    private View mainView = null;
    private RecyclingImageView blurBackground = null;
    private RecyclingImageView backgroundImage = null;
    LockPatternView patternView;
    private View patternPageView = null;
    DataWidget dataWidget;
    BluetoothWidget bluetoothWidget;
    SlidingUpPanelLayout slidingPanel;
    WindowManager.LayoutParams windowParams;
    BrightnessWidget brightnessWidget;
    AutoBrightnessWidget autoBrightnessWidget;
    VolumeWidget volumeWidget;
    RingVolumeWidget ringWidget;
    BatteryWidget batteryWidget;
    RamWidget ramWidget;
    WifiButton wifiButton;
    BluetoothButton bluetoothButton;
    SoundButton soundButton;
    RotateButton rotateButton;
    DataButton dataButton;
    CalculatorButton calculatorButton;
    ClockButton clockButton;
    CameraButton cameraButton;
    FlashButton flashButton;
    SettingsButton settingsButton;
    String[] confirmQuestions;
    private AppLockService appLockService;
    /**
     * Message codes: 0 refreshes auto-brightness and re-applies brightness to the overlay, 1 shows
     * the overlay, 2 hides it and launches the package named in obj, and 3 shows the string in obj
     * as a toast. The brightness widget and AppLaunchTask are both given this handler.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (autoBrightnessWidget != null)
                        autoBrightnessWidget.update();
                    // windowParams is only set once addLockWindow has run, so a brightness message
                    // that arrives earlier skips the window update.
                    if (windowParams != null) {
                        // Dividing by 255 maps a value on a 0 to 255 scale into the 0 to 1 range
                        // that screenBrightness takes; for example, 128 gives about 0.502.
                        // updateViewLayout must follow, or the overlay keeps its old brightness.
                        windowParams.screenBrightness = (float) BrightnessWidget.getBrightness(context)
                                / 255;
                        windowManager.updateViewLayout(lockView, windowParams);
                    }
                    break;
                case 1:
                    if (lockView != null) {
                        lockView.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2:
                    try {
                        String packageToLaunch = (String) msg.obj;
                        if (lockView != null) {
                            // The overlay is hidden, not removed, so the launched app shows while
                            // the service keeps running. Message 1 makes the overlay visible
                            // again.
                            lockView.setVisibility(View.GONE);
                            new AppLaunchTask(context, packageToLaunch, messageHandler);
                        }
                    } catch (Exception e) {
                        Logger.logError(e);
                    }
                    break;
                case 3:
                    // lockView must exist here. ToastHelper is given the overlay's own toast view
                    // to show the text in.
                    ToastHelper.showToast(context, (String) msg.obj, false, lockView.findViewById(R.id.toast));
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound: returning null refuses binding.
        return null;
    }

    /**
     * Reads the current time on each call and writes the hour and minute plus a medium-length date
     * in the default locale. With 24-hour format on, 14:05 shows as "14:05"; otherwise it shows as
     * "2:05 PM" in an English locale. Any exception is logged, so one failed tick does not stop
     * later ticks.
     */
    private void updateClock() {
        try {
            currentDate = Calendar.getInstance().getTime();
            if (timeFormat == null) {
                if (AppSettings.getInstance(context).is24HourFormat()) {
                    timeFormat = new SimpleDateFormat("HH:mm");
                } else {
                    timeFormat = new SimpleDateFormat("h:mm a");
                }
            }
            if (dateFormat == null) {
                dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
            }
            // Nothing is written until setupTimeArea has found both text views.
            if (hourMinuteText != null && fullDateText != null) {
                hourMinuteText.setText(timeFormat.format(currentDate));
                fullDateText.setText(dateFormat.format(currentDate));
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start request, including a repeat start while the overlay is already up, resets
        // the pager to position 1. With a pattern page this is the widget page. Without one the
        // pager holds a single page, and ViewPager clamps the index to 0.
        if (viewPager != null) {
            viewPager.setCurrentItem(1, false);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate() {
        super.onCreate();

        fonts = getResources().getStringArray(R.array.fonts);
        // context must be set before the AppSettings lookups below, since each of them goes
        // through it.
        context = this;
        appLockService = new AppLockService(getApplicationContext());
        fontFile = AppSettings.getInstance(context).getFontName();
        loadTypeface();
        // A pattern flagged as enabled but with nothing stored is switched off here. This must
        // happen before pageViews reads the flag, so the pattern page is only added when there is
        // a pattern to match.
        if (AppSettings.getInstance(context).isLockEnabled()) {
            if (AppSettings.getInstance(context).isPatternEnabled()) {
                if (AppSettings.getInstance(context).getPattern().isEmpty()) {
                    AppSettings.getInstance(context).setPatternEnabled(false);
                }
            }
        }
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        final LayoutInflater inflater = LayoutInflater.from(this);
        lockView = (ViewGroup) inflater.inflate(R.layout.activity_lock, null);
        // Below API 24 the immersive system UI flags are applied to the root view before the
        // window is added.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            applySystemUiFlags();
        }
        viewPager = lockView.findViewById(R.id.viewSwitcher);
        forgotPassLayout = lockView.findViewById(R.id.forgetPassLayout);
        mainLockLayout = lockView.findViewById(R.id.mainLockLayout);
        questionText = lockView.findViewById(R.id.questionText);
        answerEdit = lockView.findViewById(R.id.answerResultEditText);
        answerInformText = lockView.findViewById(R.id.answerInformText);
        // The main page and the pattern page are inflated on their own and reach the pager only
        // through pageViews, not through the lock layout.
        mainView = inflater.inflate(R.layout.view_main, null);
        patternPageView = inflater.inflate(R.layout.view_pattern, null);
        pageViews = new ArrayList<View>();
        if (AppSettings.getInstance(context).isPatternEnabled()) {
            pageViews.add(patternPageView);
        }
        pageViews.add(mainView);
        pagerAdapter = new LockPagerAdapter();

        viewPager.setAdapter(pagerAdapter);
        blurBackground = lockView.findViewById(R.id.blur_bg);
        backgroundImage = lockView.findViewById(R.id.layout_parent);

        // Both setup calls look up views in patternPageView, which is inflated whether or not it
        // ends up as a pager page.
        setupPatternTexts();
        setupForgotPassword(lockView);
        patternView = patternPageView.findViewById(R.id.pattern);
        patternView.setOnPatternListener(new LockPatternView.OnPatternListener() {

            @Override
            public void onPatternDetected(List<Point> pattern) {
                // The drawn pattern is hashed with the same hasher whose output is stored in
                // settings, and the two are compared as strings. A null hash never matches.
                String drawnHash = PatternHasher.patternToHash(pattern);
                String storedHash = AppSettings.getInstance(getApplicationContext()).getPattern();
                if (drawnHash != null && drawnHash.equals(storedHash)) {
                    // A success resets the stored failure counter, and stopSelf tears the overlay
                    // down through onDestroy.
                    AppSettings.getInstance(context).setFailedAttempts(0);
                    AnalyticsTracker.logEvent("KEY_UNLOCK_SCREEN_SUCCESSFULL");
                    stopSelf();
                } else {
                    // The counter lives in AppSettings rather than in a field, so failures add up
                    // across lock sessions until a correct pattern resets it.
                    int failedAttempts = AppSettings.getInstance(context).getFailedAttempts() + 1;
                    AppSettings.getInstance(context).setFailedAttempts(failedAttempts);
                    // With no security answer the forgot-password link is never offered, so only
                    // the wrong-pattern text shows. From the sixth failure on (count 6 and above),
                    // the too-many-attempts handler runs if the alert is enabled; earlier failures
                    // vibrate instead when vibration is on.
                    if (AppSettings.getInstance(context).getSecurityAnswer().isEmpty()) {
                        if (failedAttempts > 5) {
                            if (AppSettings.getInstance(context).isFailedUnlockAlertEnabled()) {
                                appLockService.handleTooManyAttempts();
                            }
                        } else {
                            if (AppSettings.getInstance(context).isVibrateOnErrorEnabled()) {
                                DeviceUtils.vibrate(context);
                            }
                        }
                        wrongPassText.setVisibility(View.VISIBLE);
                        forgotPassText.setVisibility(View.GONE);
                    } else {
                        // With an answer set, the sixth and later failures replace the
                        // wrong-pattern text with the forgot-password link. Earlier failures still
                        // vibrate and show the wrong-pattern text.
                        if (failedAttempts > 5) {
                            if (AppSettings.getInstance(context).isFailedUnlockAlertEnabled()) {
                                appLockService.handleTooManyAttempts();
                            }
                            forgotPassText.setVisibility(View.VISIBLE);
                            wrongPassText.setVisibility(View.GONE);
                        } else {
                            if (AppSettings.getInstance(context).isVibrateOnErrorEnabled()) {
                                DeviceUtils.vibrate(context);
                            }
                            wrongPassText.setVisibility(View.VISIBLE);
                            forgotPassText.setVisibility(View.GONE);
                        }
                    }

                    customText.setVisibility(View.GONE);
                    // After one second the drawn pattern is cleared so the user can try again. The
                    // hasPattern check skips the clear if the view is already empty.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (patternView.hasPattern()) {
                                patternView.clearPattern();
                                patternView.invalidate();
                            }
                        }
                    }, 1000);
                }
            }

            @Override
            public void onPatternCellAdded(List<Point> pattern) {

            }

            @Override
            public void onPatternCleared() {
            }

            @Override
            public void onPatternStart() {
            }
        });
        // Runs after both image views are looked up, since it writes to them.
        setBackground();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Offset from the previous scroll callback on page 0. It is used only to log the
            // scroll direction.
            float lastPositionOffset = 0;

            @Override
            public void onPageSelected(int position) {
                // The meaning of a position depends on the pattern setting. With a pattern, 0 is
                // the pattern page shown over the blurred wallpaper and 1 is the widget page over
                // the plain one. Without a pattern there is one page, which always shows the plain
                // wallpaper.
                if (AppSettings.getInstance(context).isPatternEnabled()) {
                    if (position == 0) {
                        AnalyticsTracker.logEvent("KEY_LOCK_SCREEN_PAGER_PATTERN");
                        blurBackground.setVisibility(View.VISIBLE);
                        backgroundImage.setVisibility(View.GONE);
                    } else if (position == 1) {
                        AnalyticsTracker.logEvent("KEY_LOCK_SCREEN_PAGER_WIDGET");
                        hideKeyboard(viewPager);
                        backgroundImage.setVisibility(View.VISIBLE);
                        blurBackground.setVisibility(View.GONE);
                        customText.setVisibility(View.VISIBLE);
                        wrongPassText.setVisibility(View.GONE);
                        forgotPassText.setVisibility(View.GONE);
                        // Going back to the widget page drops a notification intent picked
                        // earlier, so onDestroy will not send it.
                        pendingIntent = null;
                    } else {
                        backgroundImage.setVisibility(View.VISIBLE);
                        blurBackground.setVisibility(View.GONE);
                    }
                } else {
                    AnalyticsTracker.logEvent("KEY_LOCK_SCREEN_PAGER_WIDGET");
                    hideKeyboard(viewPager);
                    backgroundImage.setVisibility(View.VISIBLE);
                    blurBackground.setVisibility(View.GONE);
                    pendingIntent = null;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (position == 0) {
                    // A growing offset compared with the last callback is logged as scrolling
                    // left, and anything else as scrolling right.
                    if (this.lastPositionOffset < positionOffset) {
                        Log.d("LockPager", "scrolling left ...");
                    } else {
                        Log.d("LockPager", "scrolling right ...");
                    }
                    this.lastPositionOffset = positionOffset;

                    Log.d("LockPager", "position " + position + ";  positionOffset " + positionOffset + ";  positionOffsetPixels " + positionOffsetPixels + ";");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // without a pattern any swipe unlocks the screen
                if (!AppSettings.getInstance(context).isPatternEnabled()) {
                    // The scroll state changes as soon as a drag begins, so the first swipe
                    // already stops the service.
                    AnalyticsTracker.logEvent("KEY_UNLOCK_SCREEN_SUCCESSFULL");
                    stopSelf();
                }
            }
        });
        setupSlogan();

        setupSlidingPanel();
        setupTimeArea(lockView);
        // customText sits on the pattern page and is set up here even when that page is not in the
        // pager.
        if (AppSettings.getInstance(context).isCustomTextEnabled()) {
            customText.setTextColor(AppSettings.getInstance(context).getCustomTextColor());
            customText.setText(AppSettings.getInstance(context).getCustomText());
        } else {
            customText.setVisibility(View.GONE);
        }
        // The widgets are looked up before registerPhoneListener runs, so the signal and
        // service-state callbacks find signalWidget already set.
        findWidgets();
        patternView.setPracticeMode(true);
        setupNotificationList();
        // The overlay is added only after every view has been configured. The phone listener is
        // registered last, once the window exists.
        addLockWindow();

        registerPhoneListener();
    }

    /**
     * Finds the sliding panel and the quick-control views on the main page and binds a control
     * object to each view. Everything shares one try block, so an exception stops the remaining
     * bindings, leaves the later fields null, and is only logged.
     */
    private void setupSlidingPanel() {
        try {
            slidingPanel = mainView.findViewById(R.id.sliding_layout);
            slidingPanel.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
                @Override
                public void onPanelSlide(View panel, float slideOffset) {
                    Logger.log("onPanelSlide, offset " + slideOffset);
                }

                @Override
                public void onPanelExpanded(View panel) {
                    Logger.log("onPanelExpanded");
                }

                @Override
                public void onPanelCollapsed(View panel) {
                    Logger.log("onPanelCollapsed");
                }

                @Override
                public void onPanelAnchored(View panel) {
                    Logger.log("onPanelAnchored");
                }

                @Override
                public void onPanelHidden(View panel) {
                    Logger.log("onPanelHidden");
                }
            });
            // A touch while the panel is expanded collapses it and consumes the event. In any
            // other state the touch is passed on to the panel.
            slidingPanel.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean isEvent = false;
                    if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                        isEvent = true;
                    }
                    return isEvent;
                }
            });

            toastText = mainView.findViewById(R.id.toastTextViewSlideLock);
            wifiButton = new WifiButton(this, mainView.findViewById(R.id.img_wifi));
            bluetoothButton = new BluetoothButton(this, mainView.findViewById(R.id.img_bluethooth));
            soundButton = new SoundButton(this, mainView.findViewById(R.id.img_sound), this);
            rotateButton = new RotateButton(this, mainView.findViewById(R.id.img_rotate));
            dataButton = new DataButton(this, mainView.findViewById(R.id.img_data));
            // The controls that open apps or settings call back into this service through the
            // listener interfaces the class implements.
            dataButton.setListener(this);
            autoBrightnessWidget = new AutoBrightnessWidget(this,
                    mainView.findViewById(R.id.autoBrightCheckbox));
            // The brightness widget is given messageHandler, whose message 0 re-applies brightness
            // to the overlay window.
            brightnessWidget = new BrightnessWidget(this,
                    mainView.findViewById(R.id.seekbar_birghtness), messageHandler);
            // the music playlist is kept hidden
            LinearLayout loutPlaylist = mainView.findViewById(R.id.loutMusicPlayList);
            loutPlaylist.setVisibility(View.GONE);
            calculatorButton = new CalculatorButton(this,
                    mainView.findViewById(R.id.img_calcultor));
            calculatorButton.setListener(this);
            flashButton = new FlashButton(this, mainView.findViewById(R.id.img_flash));
            cameraButton = new CameraButton(this,
                    mainView.findViewById(R.id.img_camera));
            cameraButton.setListener(this);
            settingsButton = new SettingsButton(this,
                    mainView.findViewById(R.id.img_setting));
            settingsButton.setListener(this);
            clockButton = new ClockButton(this, mainView.findViewById(R.id.img_clock));
            clockButton.setListener(this);
            volumeWidget = new VolumeWidget(this,
                    mainView.findViewById(R.id.volumn_seekbar));
            ringWidget = new RingVolumeWidget(this,
                    mainView.findViewById(R.id.ring_seekbar));
            batteryWidget = new BatteryWidget(this,
                    mainView.findViewById(R.id.battery_status_text),
                    mainView.findViewById(R.id.battery_text));
            ramWidget = new RamWidget(this,
                    mainView.findViewById(R.id.ram_status_text),
                    mainView.findViewById(R.id.ram_text));
            // Storage text is filled once at setup and is not refreshed while the overlay stays
            // up.
            updateStorageInfo();
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Shows used and total internal storage in whole gigabytes, each rounded half-even, with used
     * taken from the rounded values. For example, 10.4 GiB free of 31.6 GiB total rounds to 10 and
     * 32, which shows "22/32G". A free value of -1 or lower hides the whole status area.
     */
    public void updateStorageInfo() {
        try {
            long freeBytes = DeviceUtils.getFreeStorage();
            if (freeBytes > -1) {
                // Dividing by 1024³ in float converts bytes to GiB; 5,368,709,120 bytes gives 5.0,
                // which rounds to 5.
                BigDecimal freeGiga = new BigDecimal(freeBytes / (1024f * 1024 * 1024)).setScale(0, RoundingMode.HALF_EVEN);

                File internalStorage = Environment.getDataDirectory();
                StatFs stat = new StatFs(internalStorage.getPath());
                // Both factors are widened to long before multiplying, so block size times block
                // count cannot overflow an int.
                long totalBytes = (long) stat.getBlockSize() * (long) stat.getBlockCount();
                float totalBytesGiga = totalBytes / (1024f * 1024 * 1024);
                BigDecimal totalGiga = new BigDecimal(totalBytesGiga).setScale(0, RoundingMode.HALF_EVEN);

                // Used space is derived from the already rounded totals, so it can differ by one
                // from rounding the true used amount.
                double used = totalGiga.doubleValue() - freeGiga
                        .doubleValue();
                BigDecimal usedGiga = new BigDecimal(used).setScale(0, RoundingMode.HALF_EVEN);

                TextView storageText = mainView.findViewById(R.id.storageStatusText);
                storageText.setText(
                        usedGiga.intValue() + "/" + totalGiga.intValue() + "G");
            } else {
                View statusArea = mainView.findViewById(R.id.deviceStatusID);
                statusArea.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Binds the list to an adapter from NotificationListManager. Swiping an item in either
     * direction removes it through the manager. Tapping an item stores its content intent and
     * scrolls to page 0, which is the pattern page when a pattern is enabled; the intent is only
     * sent once the service stops.
     */
    private void setupNotificationList() {
        try {
            notificationList = mainView.findViewById(R.id.list_notification);
            notificationManager = new NotificationListManager(this);
            notificationAdapter = notificationManager.createAdapter();
            notificationList.setAdapter(notificationAdapter);
            notificationList.setDismissCallback(new EnhancedListView.OnDismissCallback() {
                @Override
                public EnhancedListView.Undoable onDismiss(EnhancedListView listView, final int position) {
                    try {
                        notificationManager.removeNotification(position);
                    } catch (Exception e) {
                        Logger.logError(e);
                    }
                    return null;
                }
            });
            notificationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // The item is cast to NotificationItem. Its contentIntent is kept rather
                        // than sent now, so it runs after unlock in onDestroy.
                        pendingIntent = ((NotificationItem) notificationAdapter.getItem(position)).contentIntent;
                        viewPager.setCurrentItem(0, true);
                    } catch (Exception e) {
                        Logger.logError(e);
                    }
                }
            });
            notificationList.setSwipeDirection(EnhancedListView.SwipeDirection.BOTH);
            notificationList.enableSwipeToDismiss();
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Picks the wallpaper from the stored background path. A null path uses the default drawable,
     * a value starting with "wall" is taken as a drawable resource name, and anything else is
     * taken as a file path. Each branch fills both the sharp image and a blurred copy made with a
     * blur value of 21. A file that does not exist leaves both views as they are.
     */
    private void setBackground() {
        Logger.logWithTag(logTag, "setBackground()");
        try {
            if (AppSettings.getInstance(context).getBackgroundPath() == null) {
                setDefaultBackground();
            } else {
                String filePath = AppSettings.getInstance(context).getBackgroundPath();
                // For example, "wall3" is resolved with getIdentifier among this package's
                // drawables. An unknown name yields 0, the drawable lookup then throws, and the
                // exception is caught and logged below.
                if (filePath.startsWith("wall")) {
                    Resources resources = getResources();
                    Logger.logWithTag(logTag, "FILE PATH " + filePath);
                    int resourceValue = resources.getIdentifier(filePath, "drawable",
                            getPackageName());
                    try {
                        Drawable drawable = ResourcesCompat
                                .getDrawable(getResources(), resourceValue, null);
                        backgroundImage.setImageDrawable(drawable);
                        // The cast needs the resource to be a bitmap drawable; any other drawable
                        // type throws ClassCastException, which is caught below.
                        blurBackground.setImageDrawable(new BlurredDrawable(getResources(),
                                BitmapUtils.blurDrawable(this, (BitmapDrawable) drawable, 21f)));
                    } catch (Exception e) {
                        Logger.logError(e);
                    } catch (OutOfMemoryError e) {
                        Logger.logError(e);
                    }
                } else {
                    File f = new File(filePath);
                    if (f.exists()) {
                        try {
                            // The file is decoded against the screen width and height. The same
                            // bitmap feeds both the sharp view and the blurred copy.
                            android.graphics.Point p = ScreenUtils.getScreenSize(this);
                            Bitmap bgBitmap = BitmapUtils.decodeSampledBitmap(filePath, p.x, p.y);
                            backgroundImage.setImageDrawable(new BlurredDrawable(getResources(),
                                    bgBitmap));
                            blurBackground.setImageDrawable(new BlurredDrawable(getResources(),
                                    BitmapUtils.blurBitmap(this, bgBitmap, 21f)));
                        } catch (Exception e) {
                            Logger.logError(e);
                        } catch (OutOfMemoryError e) {
                            Logger.logError(e);
                        }
                    }
                }

            }
        } catch (Exception e) {
            Logger.logError(e);
        } catch (OutOfMemoryError e) {
            Logger.logError(e);
        }
    }

    /**
     * Loads the resource named "wall1" the same way as a "wall" path. It is used when no
     * background has been chosen, with the same cast and error handling as setBackground.
     */
    private void setDefaultBackground() {
        try {
            int resourceValue = getResources().getIdentifier("wall1", "drawable", getPackageName());
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), resourceValue, null);
            backgroundImage.setImageDrawable(drawable);
            blurBackground.setImageDrawable(new BlurredDrawable(getResources(),
                    BitmapUtils.blurDrawable(this, (BitmapDrawable) drawable, 21f)));
        } catch (Exception e) {
            Logger.logError(e);
        } catch (OutOfMemoryError e) {
            Logger.logError(e);
        }

    }

    /**
     * Undoes what onCreate set up: widget receivers, the overlay window, the clock ticker, the
     * phone listener and the notification registration. After that it sends a stored notification
     * intent and releases the Bluetooth control.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The four unregistrations share one try block, so an exception from any of them skips the
        // ones after it; all such exceptions are ignored.
        try {
            unregisterReceiver(volumeWidget.receiver);
            unregisterReceiver(ringWidget.receiver);
            unregisterReceiver(dataWidget.receiver);
            unregisterReceiver(bluetoothWidget.receiver);
        } catch (Exception ignored) {
        }
        if (lockView != null) {
            try {
                // Removing the overlay is what visibly unlocks the screen. If the view was never
                // attached, for example because addView failed, the exception is ignored.
                windowManager.removeView(lockView);
            } catch (Exception ignored) {
            }
        }
        if (clockTicker != null) {
            handler.removeCallbacks(clockTicker);
        }
        if (phoneListener != null) {
            // LISTEN_NONE stops all the callbacks registered in registerPhoneListener.
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        }
        if (notificationManager != null) {
            notificationManager.unregister(this);
        }
        // The intent is sent only after the overlay is removed, so the screen it opens is not
        // covered. A cancelled intent is logged.
        if (pendingIntent != null) {
            try {
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                Logger.logError(e);
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
        if (bluetoothButton != null)
            bluetoothButton.release();

        System.gc();
    }

    /**
     * Shows the custom slide text, or the default slide-to-unlock string when the setting is
     * empty, in the chosen font. A shimmer sweep runs over it for 1500 ms after a 300 ms delay.
     * fontFile must be non-null here, which onCreate reads before this runs.
     */
    private void setupSlogan() {
        try {
            ShimmerTextView slogan = mainView.findViewById(R.id.highlight);
            if (AppSettings.getInstance(context).getSlideText().isEmpty()) {
                slogan.setText(getString(R.string.slide_to_unlock));
            } else {
                slogan.setText(AppSettings.getInstance(context).getSlideText());
            }
            slogan.setTypeface(fontFile.isEmpty() ? Typeface.create(Typeface.DEFAULT, Typeface.NORMAL) :
                    Typeface.createFromAsset(getAssets(), "fonts/" + fontFile));

            Shimmer shimmer = new Shimmer();
            shimmer.setDuration(1500);
            shimmer.setStartDelay(300);
            shimmer.start(slogan);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Without a pattern, tapping the data control unlocks and opens system settings in a new task.
     * With a pattern it toggles mobile data in place: 1 - state flips 1 to 0 and 0 to 1.
     */
    @Override
    public void onDataClick() {
        if (!AppSettings.getInstance(context).isPatternEnabled()) {
            stopSelf();
            Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            setMobileDataEnabled(1 - dataButton.getState());
        }
    }

    /**
     * Wires up the forgot-password flow. The link on the pattern page swaps the main lock layout
     * for the question layout, and Cancel swaps back. OK compares the typed answer with the stored
     * one exactly, case included. Nothing is wired when v is null.
     */
    public void setupForgotPassword(View v) {
        if (v != null) {
            forgotPassText = patternPageView.findViewById(R.id.forgotPassText);
            forgotPassText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    forgotPassLayout.setVisibility(View.VISIBLE);
                    mainLockLayout.setVisibility(View.GONE);
                }
            });

            confirmQuestions = context.getResources().getStringArray(R.array.confirm_questions);
            // The stored index picks the question from the confirm_questions array, so it must be
            // within the array bounds or this throws.
            questionText.setText(confirmQuestions[AppSettings.getInstance(context).getSecurityQuestionIndex()]);

            View btnCancel = v.findViewById(R.id.cancel_btn);
            btnCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    hideKeyboard(v);
                    mainLockLayout.setVisibility(View.VISIBLE);
                    forgotPassLayout.setVisibility(View.GONE);
                }
            });
            View btnOK = v.findViewById(R.id.ok_btn);
            btnOK.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (answerEdit != null && answerEdit.getText().toString().equals(
                            AppSettings.getInstance(context).getSecurityAnswer())) {
                        // A correct answer unlocks and opens TKSetNewPatternActivity.
                        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from
                        // a service, which has no task of its own. A wrong answer only shows the
                        // inform text; the counter is not changed.
                        stopSelf();
                        Intent intent = new Intent(context, TKSetNewPatternActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        answerInformText.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Clears focus and hides the soft keyboard for the window the view belongs to. A null view
     * does nothing.
     */
    private void hideKeyboard(View v) {
        if (v != null) {
            v.clearFocus();
            InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Shares its launch steps with the camera, settings and calculator handlers. It starts the
     * app, then posts message 2 with the package so the overlay hides and AppLaunchTask runs. It
     * then moves to the pattern page when a pattern is set, or stops the service otherwise. A null
     * intent does nothing.
     */
    @Override
    public void onClockClick() {
        try {
            Logger.logWithTag(logTag, "onClickClock");
            Intent intent = IntentHelper.getClockIntent(context);
            if (intent != null) {
                context.startActivity(intent);
                Message msg = new Message();
                msg.what = 2;
                msg.obj = intent.getPackage();
                messageHandler.sendMessage(msg);
                if (AppSettings.getInstance(context).isPatternEnabled()) {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(0, true);
                    }
                } else {
                    stopSelf();
                }
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Same flow as the clock handler, using the camera intent.
     */
    @Override
    public void onCameraClick() {
        try {
            Logger.logWithTag(logTag, "onClickCamera");
            Intent intent = IntentHelper.getCameraIntent(context);
            if (intent != null) {
                context.startActivity(intent);
                Message msg = new Message();
                msg.what = 2;
                msg.obj = intent.getPackage();
                Logger.log("msg.obj " + msg.obj);
                messageHandler.sendMessage(msg);
                if (AppSettings.getInstance(context).isPatternEnabled()) {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(0, true);
                    }
                } else {
                    stopSelf();
                }
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Same flow as the clock handler, using the system settings intent.
     */
    @Override
    public void onSettingsClick() {
        try {
            AnalyticsTracker.logEvent("WIDGET_SETTINGS");
            Intent intent = IntentHelper.getSettingsIntent();
            if (intent != null) {
                context.startActivity(intent);
                Message msg = new Message();
                msg.what = 2;
                msg.obj = intent.getPackage();
                Logger.log("msg.obj " + msg.obj);
                messageHandler.sendMessage(msg);
                if (AppSettings.getInstance(context).isPatternEnabled()) {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(0, true);
                    }
                } else {
                    stopSelf();
                }
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Same flow as the clock handler, using the calculator intent. When no calculator intent is
     * found, message 3 shows the no-calculator string on the overlay instead.
     */
    @Override
    public void onCalculatorClick() {
        try {
            AnalyticsTracker.logEvent("WIDGET_CALCULATOR");
            Intent intent = IntentHelper.getCalculatorIntent(context);
            if (intent != null) {
                context.startActivity(intent);
                Message msg = new Message();
                msg.what = 2;
                msg.obj = intent.getPackage();
                messageHandler.sendMessage(msg);
                if (AppSettings.getInstance(context).isPatternEnabled()) {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(0, true);
                    }
                } else {
                    stopSelf();
                }
            } else {
                Message msg = new Message();
                msg.what = 3;
                msg.obj = context.getString(R.string.no_calculator);
                messageHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Requests the fullest immersive mode each API level supports: sticky immersive from KitKat,
     * and stable fullscreen layout with hidden navigation from Jelly Bean. Below that it only
     * hides navigation. Any exception is printed and ignored.
     */
    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void applySystemUiFlags() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Flags are combined for an immersive full-screen view.
                lockView.setSystemUiVisibility(0x00000000 //
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE //
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN //
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION //
                        | View.SYSTEM_UI_FLAG_FULLSCREEN //
                        | View.SYSTEM_UI_FLAG_IMMERSIVE //
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY //
                );
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    lockView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE //
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN //
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION //
                            | View.SYSTEM_UI_FLAG_FULLSCREEN //
                    );
                } else {
                    lockView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Method to call reflectively to set Data. Data will be turned off/on depending on the flag
     *
     * @param mobileDataEnabled
     *            = 1 for on and = 0 for off
     */
    public void setMobileDataEnabled(int mobileDataEnabled) {
        // Reaches the ConnectivityManager's internal mService object by reflection and calls its
        // setMobileDataEnabled method, passing true for 1 and false for any other value. Failures
        // such as a missing field or method are only logged.
        final ConnectivityManager conman = (ConnectivityManager) context
                .getSystemService(CONNECTIVITY_SERVICE);
        try {
            final Field iConnectivityManagerField = Class
                    .forName(conman.getClass().getName()).getDeclaredField("mService");
            iConnectivityManagerField.setAccessible(true);
            final Object iConnectivityManager = iConnectivityManagerField.get(conman);
            final Class<?> iConnectivityManagerClass = Class
                    .forName(iConnectivityManager.getClass().getName());

            final Method setMobileDataEnabledMethod = iConnectivityManagerClass
                    .getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
            setMobileDataEnabledMethod.setAccessible(true);
            setMobileDataEnabledMethod.invoke(iConnectivityManager, mobileDataEnabled == 1);
        } catch (Exception e) {
            Logger.logError(e);
        }
        // dataButton is refreshed 300 ms later whether or not the reflective call succeeded.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                dataButton.refresh();
            }
        }, 300);

    }

    /**
     * Serves the views already built in pageViews. Each view is its own key object, which
     * isViewFromObject relies on.
     */
    class LockPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageViews.get(position), 0);

            return pageViews.get(position);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageViews.get(position));

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // An identity comparison works because instantiateItem returns the page view itself as
            // the key.
            return view == object;
        }

    }

    /**
     * Builds full-screen window parameters for the overlay and adds lockView. From Android O the
     * type is TYPE_APPLICATION_OVERLAY. Before that it is a system alert window, or a system error
     * window when that setting is on. In every branch the window is centered and fixed to
     * portrait.
     */
    private void addLockWindow() {
        try {
            int wtype = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            int wflag = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

            if (AppSettings.getInstance(context).isSystemErrorWindowEnabled()) {
                wtype = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
                // The system-error setting also adds FLAG_LAYOUT_IN_SCREEN. This flag carries into
                // the O branch as well, even though that branch ignores wtype.
                wflag = wflag
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // From O on, the older system window types cannot be used by apps, so
                // TYPE_APPLICATION_OVERLAY is used. FLAG_NOT_FOCUSABLE keeps the window from
                // taking key focus.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    windowParams = new WindowManager.LayoutParams(
                            WindowManager.LayoutParams.MATCH_PARENT//
                            , WindowManager.LayoutParams.MATCH_PARENT//
                            , WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY//
                            , wflag
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_DIM_BEHIND
                            , PixelFormat.RGBA_8888);
                }else {
                    windowParams = new WindowManager.LayoutParams(
                            WindowManager.LayoutParams.MATCH_PARENT//
                            , WindowManager.LayoutParams.MATCH_PARENT//
                            , wtype//
                            , wflag//
                            | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM//
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS//
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN//
                            | WindowManager.LayoutParams.FLAG_DIM_BEHIND //
                            , PixelFormat.RGBA_8888);
                }
            } else {
                // Below Jelly Bean the window gets neither the dim-behind flag nor the in-screen
                // flag unless the system-error setting added the latter.
                windowParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT//
                        , WindowManager.LayoutParams.MATCH_PARENT//
                        , wtype//
                        , wflag //
                                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM//
                        , PixelFormat.RGBA_8888);

            }
            windowParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            windowParams.gravity = Gravity.CENTER;
            windowParams.x = 0;
            windowParams.y = 0;
            try {
                // A failed addView is only logged. The service keeps running with no window shown.
                windowManager.addView(lockView, windowParams);
            } catch (Exception e) {
                Logger.logError(e);
            }

        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Listens for call state, signal strength and service state. The listener is kept in a field
     * so onDestroy can stop it. Any failure here is logged and leaves phoneListener possibly set
     * without being registered.
     */
    private void registerPhoneListener() {
        try {
            phoneListener = new PhoneCallListener();
            telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            telephonyManager.listen(phoneListener, //
                    PhoneStateListener.LISTEN_CALL_STATE//
                            | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS //
                            | PhoneStateListener.LISTEN_SERVICE_STATE //
            );
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Hides the overlay while a call rings and shows it again when the line goes idle. It also
     * feeds signal strength and the carrier name to signalWidget.
     */
    class PhoneCallListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            try {
                Logger.log("onCallStateChanged " + state);
                switch (state) {
                    // The listener also receives the current call state when it is registered, so
                    // an idle line makes the overlay visible right away.
                    case TelephonyManager.CALL_STATE_IDLE:
                        try {
                            if (lockView != null) {
                                lockView.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception ignored) {
                        }
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        if (lockView != null) {
                            lockView.setVisibility(View.GONE);
                        }
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        // Off-hook only clears lockAllowed; the overlay's visibility is left as it
                        // was.
                        lockAllowed = false;
                        break;
                }
            } catch (Exception e) {
                Logger.logError(e);
            }
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            try {
                if (signalWidget != null) {
                    // The reading depends on the radio type: CDMA gives a dBm value and GSM gives
                    // its own strength value, and each is passed with its phone type. Other phone
                    // types leave the widget unchanged.
                    if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                        int strength = signalStrength.getCdmaDbm();
                        signalWidget.setSignalStrength(strength, TelephonyManager.PHONE_TYPE_CDMA);
                    } else if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
                        int strength = signalStrength.getGsmSignalStrength();
                        signalWidget.setSignalStrength(strength, TelephonyManager.PHONE_TYPE_GSM);
                    }
                }
            } catch (Exception e) {
                Logger.logError(e);
            }
        }

        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            if (signalWidget != null) {
                // The carrier name is set only when the SIM is ready.
                if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                    signalWidget.setCarrierName(telephonyManager.getNetworkOperatorName());
                }
            }
        }
    }

    /**
     * Loads the typeface once and keeps it. A null or empty font name, or an asset that fails to
     * load, falls back to the default normal typeface.
     */
    private void loadTypeface() {
        if (typeface == null) {
            try {
                if (fontFile == null || fontFile.isEmpty()) {
                    typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
                } else {
                    typeface = Typeface.createFromAsset(getAssets(), "fonts/" + fontFile);
                }
            } catch (Exception e) {
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
                Logger.logError(e);
            }
        }
    }

    /**
     * The data and Bluetooth widgets are kept in fields so onDestroy can unregister their
     * receivers.
     */
    private void findWidgets() {
        signalWidget = lockView.findViewById(R.id.signal_widget);
        dataWidget = lockView.findViewById(R.id.dataWidget);
        bluetoothWidget = lockView.findViewById(R.id.bluetoothWidget);
    }

    /**
     * Applies the typeface and colours to the time and date. If the clock is enabled, it starts a
     * ticker that updates them on whole seconds of uptime. A disabled clock hides both texts with
     * INVISIBLE, which keeps their layout space.
     */
    private void setupTimeArea(ViewGroup v) {
        if (v != null) {
            timeArea = v.findViewById(R.id.timeArea);
            hourMinuteText = v.findViewById(R.id.hourMinute);
            fullDateText = v.findViewById(R.id.fullDate);
            try {
                loadTypeface();
                fullDateText.setTypeface(typeface);
                hourMinuteText.setTypeface(typeface);
            } catch (Exception e) {
                Logger.logError(e);
            }
            if (AppSettings.getInstance(context).isClockEnabled()) {
                hourMinuteText.setTextColor(AppSettings.getInstance(context).getTimeTextColor());
                fullDateText.setTextColor(AppSettings.getInstance(context).getDateTextColor());

                // Any earlier ticker is removed first, so two tickers never run at once.
                if (clockTicker != null) {
                    handler.removeCallbacks(clockTicker);
                }
                clockTicker = new Runnable() {

                    @Override
                    public void run() {
                        updateClock();
                        // reschedule at the start of the next second
                        long now = SystemClock.uptimeMillis();
                        // For example, at uptime 12,345 ms, 12,345 % 1000 is 345, so next is
                        // 12,345 + 655 = 13,000. At an exact second such as 13,000 the step is a
                        // full 1000 ms.
                        long next = now + (1000 - now % 1000);
                        handler.postAtTime(clockTicker, next);
                    }
                };
                // The first tick runs 500 ms after setup; later ticks land on whole seconds.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        clockTicker.run();
                    }
                }, 500);
            } else {
                hourMinuteText.setVisibility(View.INVISIBLE);
                fullDateText.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Finds customText and wrongPassText on the pattern page and gives them the loaded typeface.
     * onCreate calls loadTypeface before this, so typeface is already set.
     */
    private void setupPatternTexts() {
        customText = patternPageView.findViewById(R.id.custom_text);
        wrongPassText = patternPageView.findViewById(R.id.wrong_pass_text);
        try {
            customText.setTypeface(typeface);
            wrongPassText.setTypeface(typeface);
        } catch (Exception e) {
            Logger.logError(e);
        }

    }
}
