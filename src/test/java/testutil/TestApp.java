package testutil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnedor.lib.PreferenceStore;
import com.selnedor.lib.settings.AppPrefs;
import com.telvero.MyApplication;
import com.telvero.db.applock.AppLockItemHelper;
import com.telvero.db.wallpaper.WallpaperItemHelper;
import com.telvero.util.AppSettings;

import org.greenrobot.eventbus.EventBus;

/**
 * The app as Robolectric starts it for each test: the app's singletons are dropped first, as a new
 * process would have them, then MyApplication starts as it does on a device.
 */
public class TestApp extends MyApplication {
    @Override
    public void onCreate() {
        Statics.reset(AppPrefs.class, PreferenceStore.class, AppSettings.class, AppLockItemHelper.class,
                WallpaperItemHelper.class, EventBus.class);
        MyApplication.instanceInitialized = false;
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        super.onCreate();
    }
}
