/*
 * Shows one cross-promoted app icon in a caller's ImageView and opens that app's store page when
 * the icon is tapped. init stores the context, handler and view, wires the click, and calls
 * loadAds. loadAds uses the static cache if it is non-empty, or asks the exchange API and converts
 * the filtered result into cache items. On an error it falls back to loadAdsFromFile, which
 * downloads the feed and reloads the cache when the download completes. showAd picks a random
 * cached item as currentAd, which onIconClick then opens. The cache and handler are static, so all
 * instances share them.
 */
package com.mikhaellopez.circularimageview;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.selnedor.lib.Logger;
import com.selnedor.lib.api.APIServices;
import com.selnedor.lib.api.RequestCallback;
import com.selnedor.lib.api.response.ResponseAppExchange;
import com.selnedor.lib.appexchange.AppExchangeFilter;
import com.selnedor.lib.appexchange.UpdateService;
import com.selnedor.lib.download.FileDownloader;
import com.selnedor.lib.util.UrlUtils;
import com.selnedor.lib.model.AppExchangeItem;
import com.selnedor.lib.model.api.AppExchange;
import com.selnedor.lib.settings.AppConstants;
import com.selnedor.lib.settings.AppPrefs;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class AppIconAd {

    private String tag = AppIconAd.class.getSimpleName();
    Context context;
    ImageView iconView;
    AppExchangeItem currentAd;
    /**
     * Static, so once it is filled every later init shows an ad without a network request.
     */
    static List<AppExchangeItem> cachedAds;
    /**
     * Static but assigned on each init, so the handler from the most recent init is used for every
     * instance's delayed showAd.
     */
    private static Handler handler;


    public void init(final Context context, Handler handler, ImageView iconView) {
        Logger.info(tag, tag + "init");

        try {
            this.handler = handler;
            this.iconView = iconView;
            this.context = context;

            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    onIconClick();
                }
            });

            // Runs after the click listener is set, so a tap before any ad loads still falls
            // through to the more-apps page.
            loadAds();
        } catch (Exception e) {
            Logger.error(e);

        }
    }

    private void loadAds()
    {
        // A non-empty shared cache skips the request completely.
        if(cachedAds!=null&&cachedAds.size()>0)
        {
           showAd();
        }
        else {

            APIServices.getAppExchange(AppPrefs.getInstance(context).getExchangeAppIconId(), 5, new RequestCallback() {
                @Override
                public void onResponse(Object response) {
                    handleResponse((ResponseAppExchange) response);
                }

                public void handleResponse(ResponseAppExchange response) {
                    // A null response, an error flag or a null item list all take the download
                    // fallback instead of clearing the cache.
                    if (response == null || response.isHasError() || response.getItems() == null) {
                        loadAdsFromFile();
                        return;
                    }
                    List<AppExchange> items = response.getItems();
                    Logger.info("APIServices.getAdExchange:size" + items.size());
                    List<AppExchange> filteredItems = AppExchangeFilter.filter(items);
                    Logger.info("APIServices.getAdExchange:size filtered" + filteredItems.size());

                    // Replaces the whole cache; if the filter removed every item, showAd shows the
                    // local star image.
                    cachedAds = toAdItems( filteredItems);
                 showAd();


                }

                @Override
                public void onFailure(String errorCode, String[] params) {

                    // The error code is shown to the user before falling back.
                    Toast.makeText(context, " errorMessage "+errorCode, Toast.LENGTH_LONG).show();
                    loadAdsFromFile();
                }

            });
        }


    }

    /**
     * Takes the icon feed's local file name from its URL, then schedules a download 1000 ms
     * later. The cache is reloaded only if the downloaded file has that name, and any
     * MalformedURLException leaves the builder empty.
     */
    private void loadAdsFromFile() {
        Logger.info(tag, "loadAdsData");
        // Final so the download listener can compare its message against this name later.
        final StringBuilder builder = new StringBuilder();
        try {
            builder.append(UrlUtils.getFileName(new URL(getAdsUrl(context.getPackageName()))));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        Logger.info(tag, tag + "load from file:" + builder);

        try {
            UpdateService updateService = new UpdateService(context);
            updateService.scheduleDownload(new Handler(), getAdsUrl(context.getPackageName()), 1000, new FileDownloader.DownloadListener() {
                @Override
                public void onDownloadCompleted(String message) {
                    if (message != null && message.equalsIgnoreCase(builder.toString())) {
                        // Overwrites the shared cache with the feed read back for the same URL.
                        cachedAds=  UpdateService.loadAppExchange(context, getAdsUrl(context.getPackageName()),  null, null);
                        Logger.info(tag, "listAds size of:" + builder + ":" + cachedAds.size());
                        if (cachedAds.size() > 0) {

                            // showAd runs on the handler given to init, 200 ms after the reload.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showAd();


                                }
                            }, 200);
                        } else {

                            Logger.info(tag, tag + "load list ad return empty");
                        }
                    }
                }
            });
        } catch (Exception e) {
            Logger.error(e);

        }
    }


    /**
     * Keeps only the package name and image of each item, in the same order.
     */
    private static List<AppExchangeItem> toAdItems(List<AppExchange> items) {

        List<AppExchangeItem> data=new ArrayList<>();
        if(items==null&&items.size()<=0)
        {
            return data;
        }
        for (AppExchange item : items) {
            AppExchangeItem adItem = new AppExchangeItem();
            adItem.setPackageName(item.getApp_packagename());
            adItem.setImage(item.getApp_image());
            data.add(adItem);
        }

        return data;
    }

    private void showAd()
    {

        try {

        if(cachedAds!=null&&cachedAds.size()>0) {

            // Shuffles the shared list in place with a time-based seed, so each call shows a
            // different random first item.
            Collections.shuffle(cachedAds, new Random(System.nanoTime()));
            currentAd=cachedAds.get(0);
            AQuery aQuery = new AQuery(context);
            // AQuery's image(url, memCache, fileCache) here caches the icon in memory but not on
            // disk.
            aQuery.id(iconView)
                    .image(currentAd.getImage(), true, false);

            Animation myFadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.show_iconapp);
            iconView.startAnimation(myFadeInAnimation);
        }
        else
        {
            // currentAd is left unchanged, so on a first load with no ads a tap opens the
            // more-apps page.
            iconView.setImageResource(R.drawable.rate_5_star);

        }
        }
    catch (Exception e)
    {
        e.printStackTrace();
    }

    }

    private void onIconClick() {
        try {

            // Stays null until showAd has picked an ad.
            if (currentAd != null) {
                AppOpener.openAppPage(context, currentAd.getPackageName());
            } else {
                AppOpener.openMoreApps(context);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }
    /**
     * Both the download and the file-name match in loadAdsFromFile use this URL.
     */
    public static String getAdsUrl(String packageName) {

        return AppConstants.appIconUrl;
    }

}
