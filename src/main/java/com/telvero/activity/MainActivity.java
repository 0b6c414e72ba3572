package com.telvero.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.mikhaellopez.circularimageview.ExitAppDialog;
import com.mikhaellopez.circularimageview.FullScreenAdsExchange;
import com.selnedor.lib.ads.FreeApp_Activity;
import com.selnedor.lib.appexchange.UpdateService;
import com.selnedor.lib.model.EventMessage;
import com.selnedor.lib.settings.AppConstants;
import com.selnedor.lib.settings.AppPrefs;
import com.selnedor.lib.view.rate.RateAppDialog;
import com.telvero.fragment.WallpaperRecommendedFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import neymar.jr.wallpaper.fanclub.backgrounds.barcelona.psg.lionel.messi.suares.R;

/**
 * The launcher screen: hosts the recommended wallpapers, starts the update checks, answers the
 * fragment's events (left menu, missing albums) and asks for a rating or the exit on BACK.
 */
public class MainActivity extends FragmentActivity {
    /** The launcher checks the version when it is created and again this long after. */
    static final int VERSION_RECHECK_DELAY = 60 * 1000;
    /**
     * Created on the main thread, so the delayed version check runs there too.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Registered before the fragment starts, which may ask at once for the missing albums.
        EventBus.getDefault().register(this);
        // On recreation the fragment manager restores the fragment. Adding it again would stack a
        // second one, and the version check would be scheduled twice.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new WallpaperRecommendedFragment()).commit();
            new UpdateService(getApplicationContext()).scheduleVersionCheck(handler,
                    AppConstants.getVersionCheckUrl(), VERSION_RECHECK_DELAY);
        }
        // Called on every creation, recreations included.
        UpdateService.startPeriodicChecks(getApplicationContext(), handler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. Without it the bus would keep the dead
        // activity.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMessage message) {
        if ("EVENT_SHOW_MENU_LEFT".equals(message.getEvent())) {
            showLeftMenu();
        } else if ("EVENT_LOAD_ALBUMS_INVALID".equals(message.getEvent())) {
            // Missing albums trigger a version check right away rather than waiting for the
            // schedule.
            new UpdateService(getApplicationContext()).checkVersion();
        }
    }

    /**
     * Opens the screens that nothing else reaches: the new pattern, the free apps and the
     * full-screen promoted apps.
     */
    void showLeftMenu() {
        new AlertDialog.Builder(this).setItems(R.array.left_menu, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Matches the order of left_menu. Any index past 1 opens the full-screen promoted
                // apps.
                if (which == 0) {
                    startActivity(new Intent(MainActivity.this, TKSetNewPatternActivity.class));
                } else if (which == 1) {
                    startActivity(FreeApp_Activity.newIntent(MainActivity.this));
                } else {
                    new FullScreenAdsExchange().show(MainActivity.this, null);
                }
            }
        }).show();
    }

    @Override
    public void onBackPressed() {
        // BACK never finishes the activity itself. Leaving always goes through the rating or exit
        // dialog.
        if (AppPrefs.getInstance(this).getShowRateApp()) {
            RateAppDialog.create(this).show();
        } else {
            ExitAppDialog.show(this, null, null);
        }
    }
}
