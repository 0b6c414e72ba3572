/*
 * Application subclass that sets up process-wide services at startup and keeps shared state for
 * the app-lock feature. onCreate stores the singleton and then runs initialize in a fixed order:
 * databases, AppInitializer, analytics, fonts, the default SharedPreferences, one-time app-lock
 * seeding, language choice or locale application, a template image written to internal storage,
 * push setup, and the image loader. preferences is a static field assigned partway through that
 * sequence, so the lock and leave-time accessors return fallback values while it is still null.
 * The class also holds one shared back-facing Camera that callers open and release.
 */
package com.telvero;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.widget.Toast;

import com.androidquery.callback.BitmapAjaxCallback;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.onesignal.OneSignal;
import com.selnedor.lib.Logger;
import com.selnedor.lib.utils.FontUtils;
import com.telvero.activity.AppInitializer;
import com.telvero.activity.applock.service.AppLockService;
import com.telvero.db.applock.AppLockItemHelper;
import com.telvero.db.wallpaper.WallpaperItemHelper;
import com.telvero.util.AppSettings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import io.fabric.sdk.android.Fabric;

import neymar.jr.wallpaper.fanclub.backgrounds.barcelona.psg.lionel.messi.suares.R;

public class MyApplication extends Application {
    /**
     * Set from the stored appIsInstance flag or by setupAppLock after seeding. Once the flag is
     * stored, seeding is skipped on later launches.
     */
    public static boolean instanceInitialized = false;
    /**
     * Stays null until initialize reaches the PreferenceManager call. Any accessor below that runs
     * from the earlier steps (databases, AppInitializer, analytics) gets its null fallback.
     */
    public static SharedPreferences preferences;
    public static AppInitializer appHelper;
    static MyApplication instance;
    /**
     * Starts true and is changed only by setAppLockState; isAppLockEnabled reads the stored
     * preference instead of this field.
     */
    public boolean appLockEnabled = true;
    public boolean screenLocked = false;
    private static List<Object> pendingObjects = new ArrayList<>();
    Camera camera;
    private AppLockService appLockService;
    private String pendingPackage = "";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install must run here, before onCreate, so that classes in secondary dex files
        // can be loaded by the time initialize touches the libraries.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before initialize so that getInstance() and the instance references inside
        // initialize (the pattern file path, setStartupState, the toast in setupAppLock) are
        // non-null.
        instance = this;
        initialize();
    }

    private void initialize() {
        checkLibraryFlag();
        initDatabases();

        appHelper = new AppInitializer();
        appHelper.init(instance);


        initAnalytics();

        FontUtils.init(getApplicationContext(), "fonts/Roboto-Light.ttf", "fonts/Roboto-Regular.ttf");
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        if (preferences.getBoolean("appIsInstance", false)) {
            instanceInitialized = true;
        }

        // Must follow the preferences assignment: setupAppLock commits appIsInstance directly, and
        // its setters do nothing and return false while preferences is null.
        setupAppLock();

        try {
            // The limit is 2 * 1000 * 1000 = 2,000,000 pixels; for example, a 1600 x 1250 image
            // reaches it exactly.
            BitmapAjaxCallback.setMaxPixelLimit(2 * 1000 * 1000);
            // With no stored language, the device language is stored if it appears in
            // R.array.language_code, and en is stored otherwise; for example, device language fr
            // with no fr entry stores en. This path does not call applyLocale, so the resources
            // keep the system locale until a later launch takes the else branch.
            if (AppSettings.getInstance(getApplicationContext()).getLanguage(null) == null) {
                String language = Locale.getDefault().getLanguage();

                if (TextUtils.isEmpty(language)) {
                    AppSettings.getInstance(getApplicationContext()).setLanguage("en");

                } else {
                    // Matching uses equals against the bare code from Locale.getLanguage(), so an
                    // array entry must be a bare code such as pt to match.
                    String[] langCodeList = getResources().getStringArray(R.array.language_code);
                    boolean found = false;
                    for (int i = 0; i < langCodeList.length; i++) {
                        String code = langCodeList[i];
                        if (code.equals(language)) {
                            found = true;
                            AppSettings.getInstance(getApplicationContext()).setLanguage(code);
                            break;
                        }
                    }
                    if (!found) {
                        AppSettings.getInstance(getApplicationContext()).setLanguage("en");
                    }
                }
            } else {
                applyLocale();
            }
        } catch (Exception e) {
            Logger.error(e);
        }

        // mkdir creates only the last directory level, which is enough because getFilesDir()
        // returns a directory that already exists.
        File directory = new File(getFilesDir() + "/pattern/");
        if (!directory.exists()) {
            directory.mkdir();
        }
        // The template PNG is decoded and written only when the file is missing, so later launches
        // reuse it. The quality value 100 has no effect for PNG, which is lossless.
        File pattern_add_center = new File(instance.getFilesDir() + "/pattern/" + "picture_add_center.png");
        if (!pattern_add_center.exists()) {
            Bitmap bmpTemplate = BitmapFactory.decodeResource(getResources(), R.drawable.picture_add_center);
            File picture_add_center = new File(directory.getAbsolutePath(), "picture_add_center.png");
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(picture_add_center);
                bmpTemplate.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        OneSignal.startInit(this).init();
        // The image loader is set up last, and if it failed or has not run yet, clearImageCache
        // skips it through the isInited check.
        initImageLoader(this);

        AppSettings.getInstance(instance).setStartupState(false);
    }

    void initDatabases() {
        // The return values are discarded, so these calls matter only for whatever getInstance
        // sets up when first called.
        WallpaperItemHelper.getInstance(getApplicationContext());
        AppLockItemHelper.getInstance(getApplicationContext());
    }

    void checkLibraryFlag() {
        if (!Logger.debugMode) {
        }
    }


    /**
     * Precondition: a language must already be stored, because new Locale(null) throws
     * NullPointerException. The stored code is applied both to Locale.getDefault and to the base
     * context's resources.
     */
    public void applyLocale() {
        String languageCode = AppSettings.getInstance(getApplicationContext()).getLanguage(null);

        Locale newLocale = new Locale(languageCode);

        Locale.setDefault(newLocale);
        Configuration configuration = new Configuration();
        configuration.locale = newLocale;
        getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Both memory callbacks funnel into clearImageCache, dropping the in-memory bitmaps of
        // AQuery and Universal Image Loader.
        clearImageCache();
    }

    /**
     * AQuery's cache is cleared unconditionally, but Universal Image Loader's only after isInited
     * confirms that initImageLoader succeeded; any failure is logged.
     */
    public void clearImageCache() {
        try {
            Logger.info("clearMemoryCache...");
            BitmapAjaxCallback.clearCache();
            if (ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().clearMemoryCache();
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public Camera getCamera() {
        return camera;
    }

    /**
     * Returns the cached camera if one is held; otherwise opens the first back-facing camera by
     * index and caches it. It returns null when there is no back camera or opening fails (the
     * failure is logged); on a device with only a front camera, for example, the loop ends without
     * assigning.
     */
    public Camera openCamera() {
        int num;
        try {
            if (camera == null) {
                num = Camera.getNumberOfCameras();
                for (int i = 0; i < num; i++) {
                    Camera.CameraInfo info = new Camera.CameraInfo();
                    Camera.getCameraInfo(i, info);
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        camera = Camera.open(i);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return camera;
    }

    /**
     * Precondition: openCamera must have returned a non-null camera. Nulling the field lets the
     * next openCamera open the hardware again.
     */
    public void releaseCamera() {
        camera.release();
        camera = null;
    }

    private void initAnalytics() {
        Fabric.with(this, new Crashlytics());
        Fabric.with(this, new Answers());
    }

    /**
     * Caches are cleared at every trim level, not only the critical ones.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        clearImageCache();
    }

    public static void initImageLoader(Context context) {
        try {
            ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
            config.memoryCacheExtraOptions(480, 800);
            config.diskCacheExtraOptions(480, 800, null);
            // Thread.NORM_PRIORITY - 2 = 5 - 2 = 3, which places loader threads below normal
            // priority.
            config.threadPriority(Thread.NORM_PRIORITY - 2);
            config.denyCacheImageMultipleSizesInMemory();
            //Disk Cache
            config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
            // Disk cache limits are 100 * 1024 * 1024 = 104,857,600 bytes and 500 files, with
            // MD5-hashed file names.
            config.diskCacheSize(100 * 1024 * 1024);
            config.diskCacheFileCount(500);
            // This line and memoryCacheSize state the same budget: 2 * 1024 * 1024 = 2,097,152
            // bytes.
            config.memoryCache(new LruMemoryCache(2 * 1024 * 1024));

            config.memoryCacheSize(2 * 1024 * 1024); // 2 Mb
            // LIFO makes the most recently queued image load first.
            config.tasksProcessingOrder(QueueProcessingType.LIFO);
            // On failure the loader stays uninitialised and the error is only logged;
            // clearImageCache copes with that through isInited.
            ImageLoader.getInstance().init(config.build());
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Runs only on first launch: it collects every launcher activity, sorts them, hands the list
     * to a fresh AppLockService, then commits appIsInstance and the defaults (lock on, not
     * unlocked, leave time 30s). If an exception occurs before the flag commit, the flag stays
     * unset and seeding runs again on the next launch; errors show a toast and are logged.
     */
    private void setupAppLock() {
        try {
            if (!instanceInitialized) {
                final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                final PackageManager pm = getPackageManager();
                List<ResolveInfo> applist = pm.queryIntentActivities(mainIntent, 0);
                // Sorts by the label each ResolveInfo reports through the PackageManager, giving
                // alphabetical order by visible app name.
                Collections.sort(applist, new ResolveInfo.DisplayNameComparator(pm));
                AppLockService service = new AppLockService(getApplicationContext());
                service.init();
                service.addApps(applist);

                instanceInitialized = true;
                preferences.edit().putBoolean("appIsInstance", true).commit();
                setAppLockState(true);
                setUnlocked(false);
                setLeaveTime("30s");
            }
        } catch (Exception e) {
            Toast.makeText(instance, "Something wrong when initial App Locker", Toast.LENGTH_SHORT).show();
            Logger.error(e);
        }
    }


    public static MyApplication getInstance() {
        return instance;
    }


    /**
     * Returns false both when preferences is not yet assigned and when the key has never been
     * stored.
     */
    public boolean isLeaveAllowed() {
        if (preferences == null) return false;
        return preferences.getBoolean("allowedLeaveAment_1", false);
    }

    /**
     * Normalises the stored text by substring checks in a fixed order, and that order matters:
     * "10" and "30" are tested before "1". For example, "10s" gives 10s, "1m" gives 1m, and "15"
     * contains neither 10 nor 30 but contains 1, so it gives 1m. Empty or unmatched text gives an
     * empty string.
     */
    public String getLeaveTime() {
        if (preferences != null) {
            String timePattern = preferences.getString("allowdLeaveTime", "");
            if (timePattern.contains("10"))
                return "10s";
            else if (timePattern.contains("30"))
                return "30s";
            else if (timePattern.contains("1"))
                return "1m";
            else if (timePattern.contains("2"))
                return "2m";
            else if (timePattern.contains("5"))
                return "5m";
        }
        return "";
    }

    /**
     * Stores the text as given; getLeaveTime and getLeaveTimeMillis interpret it later, so only
     * strings containing one of the tested digit patterns map to a duration.
     */
    public boolean setLeaveTime(String time) {
        if (preferences == null) return false;
        return preferences.edit().putString("allowdLeaveTime", time).commit();
    }

    /**
     * Updates appLockEnabled only when preferences exists; before that, the field keeps its old
     * value and false is returned.
     */
    public boolean setAppLockState(boolean state) {
        boolean result = false;
        if (preferences != null) {
            appLockEnabled = state;
            result = preferences.edit().putBoolean("appLockState", state).commit();
        }
        return result;
    }

    public boolean isUnlocked() {
        if (preferences == null) return false;
        return preferences.getBoolean("unlockState", false);
    }

    public boolean setUnlocked(boolean state) {
        if (preferences == null) return false;
        return preferences.edit().putBoolean("unlockState", state).commit();
    }

    /**
     * Maps through getLeaveTime, so the same substring order applies: 10s gives 10,000 ms, 30s
     * gives 30,000, 1m gives 60,000, 2m gives 120,000, 5m gives 300,000, and an empty result gives
     * 0.
     */
    public long getLeaveTimeMillis() {
        long leaveTimeValue = 0;
        String timePattern = getLeaveTime();
        if (timePattern.contains("10")) {
            leaveTimeValue = 10 * 1000;
        } else if (timePattern.contains("30")) {
            leaveTimeValue = 30 * 1000;
        } else if (timePattern.contains("1")) {
            leaveTimeValue = 60 * 1000;
        } else if (timePattern.contains("2")) {
            leaveTimeValue = 2 * 60 * 1000;
        } else if (timePattern.contains("5")) {
            leaveTimeValue = 5 * 60 * 1000;
        } else {
            leaveTimeValue = 0;
        }
        return leaveTimeValue;
    }

    /**
     * Defaults to true both when preferences is null and when nothing is stored, whereas
     * isUnlocked defaults to false.
     */
    public boolean isAppLockEnabled() {
        if (preferences == null) return true;
        return preferences.getBoolean("appLockState", true);
    }


    /**
     * Lazily creates and initialises one service per application object, separate from the
     * temporary service that setupAppLock builds for seeding.
     */
    public AppLockService getAppLockService() {
        if (appLockService == null) {
            appLockService = new AppLockService(this);
            appLockService.init();
        }
        return appLockService;
    }

    public void setPendingPackage(String pendingPackage) {
        this.pendingPackage = pendingPackage;
    }

}
