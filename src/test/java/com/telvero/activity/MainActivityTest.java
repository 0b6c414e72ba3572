package com.telvero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;

import com.selnedor.lib.ads.FreeApp_Activity;
import com.selnedor.lib.settings.AppPrefs;
import com.selnedor.lib.view.rate.RateAppDialog;
import com.telvero.fragment.WallpaperRecommendedFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import neymar.jr.wallpaper.fanclub.backgrounds.barcelona.psg.lionel.messi.suares.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherHostsTheWallpapersCountsTheOpenAndOpensTheLeftMenu() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof WallpaperRecommendedFragment);
        assertEquals(1, AppPrefs.getInstance(activity).getOpenCounter());

        activity.findViewById(R.id.imb_menu_left).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(3, menu.getListView().getCount());
        shadowOf(menu).clickOnItem(1);
        assertEquals(FreeApp_Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backAsksForARatingUntilItIsGivenThenOffersTheExit() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateAppDialog);

        AppPrefs.getInstance(activity).setShowRateApp(false);
        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing() && exit.findViewById(R.id.dialog_confim_oke) != null);
    }
}
