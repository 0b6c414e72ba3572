package com.selnedor.lib.appexchange.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Stand-in for the ad network's banner controller, which is not rebuilt here: it keeps what it is
 * given and shows no ad.
 */
public class AdsController {
    Context context;
    int adsLayoutId;
    View rootView;
    Activity activity;
    boolean paused;

    public AdsController(Context context) {
        this.context = context;
    }

    public void setAdsLayoutId(int adsLayoutId) { this.adsLayoutId = adsLayoutId; }

    public void setRootView(View rootView) { this.rootView = rootView; }

    public void setActivity(Activity activity) { this.activity = activity; }

    public void pause() { paused = true; }

    public void resume() { paused = false; }
}
