/*
 * Robolectric tests that build the launcher activity and check what it shows and does: the hosted
 * wallpaper fragment, the open counter, the left menu, the back-button dialogs, and a version
 * check that runs again after it fails. The test object subscribes to the default EventBus, so
 * posted EventMessage names collect in events, and the last test reads that list to learn when the
 * first check has failed. A ServerRule supplies the JSON the activity fetches, with files added
 * through web.put before or between steps.
 */
package com.telvero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.selnedor.lib.ads.FreeApp_Activity;
import com.selnedor.lib.model.EventMessage;
import com.selnedor.lib.settings.AppPrefs;
import com.selnedor.lib.view.rate.RateAppDialog;
import com.telvero.fragment.WallpaperRecommendedFragment;
import com.telvero.model.WallpaperItem;
import com.telvero.util.AppSettings;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import neymar.jr.wallpaper.fanclub.backgrounds.barcelona.psg.lionel.messi.suares.R;
import testutil.ServerRule;
import testutil.Wait;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public ServerRule web = new ServerRule();
    /**
     * Filled by onEvent; only the third test registers this instance, so the list stays empty in
     * the others.
     */
    final List<String> events = new ArrayList<>();

    @Subscribe
    public void onEvent(EventMessage message) {
        events.add(message.getEvent());
    }

    @Test
    public void launcherHostsTheWallpapersCountsTheOpenAndOpensTheLeftMenu() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof WallpaperRecommendedFragment);
        // A single build of the activity is expected to leave the open counter at 1.
        assertEquals(1, AppPrefs.getInstance(activity).getOpenCounter());

        activity.findViewById(R.id.imb_menu_left).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // The menu must list three items; clicking position 1, the second, must start
        // FreeApp_Activity, read from the shadow's record of started intents.
        assertEquals(3, menu.getListView().getCount());
        shadowOf(menu).clickOnItem(1);
        assertEquals(FreeApp_Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backAsksForARatingUntilItIsGivenThenOffersTheExit() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateAppDialog);

        // Turning the rating flag off is what switches the next back press from the rating dialog
        // to the exit dialog, which is recognised by its dialog_confim_oke view.
        AppPrefs.getInstance(activity).setShowRateApp(false);
        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing() && exit.findViewById(R.id.dialog_confim_oke) != null);
    }

    @Test
    public void aLaterStartChecksTheVersionAgainAfterAFailedCheckAndListsTheNewAlbum() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final AppPrefs prefs = AppPrefs.getInstance(app);
        // Stored state marks album a1 at version 6 as known and flagged, and only a2's JSON is
        // served; no app JSON exists yet, so the first version check is expected to fail.
        prefs.setAlbumWallpapers("a1");
        prefs.setAlbumVersion(6);
        AppSettings.getInstance(app).getAlbumFlags().putBoolean("a1", true);
        web.put("wallpapers/a2.json", "[{\"image\":\"wallpapers/a2/0.png\",\"time\":1}]");
        // Registered before the activity is built, so the failure event posted during startup is
        // not missed.
        EventBus.getDefault().register(this);
        final ExpandableListView list = (ExpandableListView) Robolectric.buildActivity(MainActivity.class).setup().get()
                .findViewById(R.id.expandListview);
        Wait.until(() -> events.contains("EVENT_UPDATE_APP_FAILED"));

        web.put("apps/" + app.getPackageName() + ".json",
                "{\"wallpaper_album\":\"a1,a2\",\"album_version\":\"9\",\"app_version\":\"12\",\"admob_banner\":\"b9\"}");
        // Advancing the main looper clock by VERSION_RECHECK_DELAY runs the delayed recheck, which
        // now finds version 9 and banner b9.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainActivity.VERSION_RECHECK_DELAY));
        Wait.until(() -> prefs.getAlbumVersion() == 9);
        assertEquals("b9", prefs.getAdsBannerId());
        // Group count is checked first because the adapter may have no group while loading;
        // endsWith is used because loaded images carry a host prefix.
        Wait.until(() -> {
            ExpandableListAdapter listed = list.getExpandableListAdapter();
            for (int i = 0; listed.getGroupCount() > 0 && i < listed.getChildrenCount(0); i++) {
                if (((WallpaperItem) listed.getChild(0, i)).getImage().endsWith("wallpapers/a2/0.png")) {
                    return true;
                }
            }
            return false;
        });
    }
}
