/*
 * UpdateService.serverHost is pointed at the local server before MainActivity is built, so every
 * download the app makes is served from the sample data. The main looper runs on fake time, so it
 * is idled forward between polls while background work runs in real time. The screen-off broadcast
 * only records a started service intent; the lock service is built from that intent by hand. Each
 * screen is laid out at a fixed size before it is drawn to PNG.
 */
package com.telvero.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;

import com.selnedor.lib.appexchange.UpdateService;
import com.telvero.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import neymar.jr.wallpaper.fanclub.backgrounds.barcelona.psg.lionel.messi.suares.R;
import server.AppWebServer;
import testutil.TestApp;
import testutil.Wait;

/**
 * The app's start command (not a test; run it with `mvn test -Dtest=AppStart`): the stand-in server
 * over stubs/sample-data, the app created from its manifest, the launcher opened until the
 * wallpapers are listed, then the screen turned off; both screens are written to target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppWebServer server = AppWebServer.start(new File("stubs/sample-data"));
        UpdateService.serverHost = server.host();
        Application app = RuntimeEnvironment.getApplication();
        TestApp.decodeOnMainThread();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ExpandableListView list = (ExpandableListView) main.findViewById(R.id.expandListview);
        // Waits until the first group has children, which means the first data has arrived.
        Wait.until(() -> list.getExpandableListAdapter().getGroupCount() > 0
                && list.getExpandableListAdapter().getChildrenCount(0) > 0);
        // Runs the fake clock 11 seconds ahead so delayed posts run; the list then fills to 6
        // wallpapers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        Wait.until(() -> list.getExpandableListAdapter().getChildrenCount(0) == 6);
        // Real time for background threads, then idle so whatever they posted to the main looper
        // runs before the screenshot.
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Main screen: " + list.getExpandableListAdapter().getChildrenCount(0) + " wallpapers listed");
        screenshot(main.getWindow().getDecorView(), "main.png");

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records started services instead of running them, so the intent is taken and
        // the service is built from it.
        Intent started = shadowOf(app).getNextStartedService();
        // Flags 0 and start id 1.
        LockScreenService lock = Robolectric.buildService(LockScreenService.class, started).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("Screen off: " + started.getComponent().getShortClassName() + " shows the lock screen");
        screenshot(lock.lockView, "lock.png");
        server.stop();
    }

    static void screenshot(View view, String name) throws Exception {
        View root = view.getRootView();
        // 720x1280 px is 360x640 dp at xhdpi's factor of 2, matching the @Config qualifiers; the
        // root must be measured and laid out before it can draw.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", name);
        // Creates target/screens on first use.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + file.getPath());
    }
}
