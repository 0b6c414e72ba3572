package testutil;

import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnedor.lib.PreferenceStore;
import com.selnedor.lib.settings.AppPrefs;
import com.telvero.MyApplication;
import com.telvero.db.applock.AppLockItemHelper;
import com.telvero.db.wallpaper.WallpaperItemHelper;
import com.telvero.util.AppSettings;

import org.greenrobot.eventbus.EventBus;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * The app as Robolectric starts it for each test: the app's singletons are dropped first, as a new
 * process would have them, then MyApplication starts as it does on a device.
 */
public class TestApp extends MyApplication {
    @Override
    public void onCreate() {
        decodeOnMainThread();
        Statics.reset(AppPrefs.class, PreferenceStore.class, AppSettings.class, AppLockItemHelper.class,
                WallpaperItemHelper.class, EventBus.class);
        MyApplication.instanceInitialized = false;
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        super.onCreate();
    }

    /**
     * Robolectric's native graphics fill a JNI class cache on their first file decode. When the
     * image loaders' worker threads make that decode at once, the test JVM may abort ("Class not
     * found: java/nio/...") or hang (seen on Arm), so the main thread decodes a file first, by its
     * descriptor as AQuery does.
     */
    public static void decodeOnMainThread() {
        try (FileInputStream in = new FileInputStream("stubs/sample-data/wallpapers/1/1.png")) {
            BitmapFactory.decodeFileDescriptor(in.getFD());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
