/*
 * Shows a full-screen dialog with a grid of promoted apps and reports its lifecycle to an optional
 * listener. show builds the dialog, starts loadAds only when online, shows the dialog and calls
 * onShown. Both the OK button and the dismiss listener call onDismissed. Ads come from the
 * exchange API under the tool id, or from a stored download or bundled asset when the API fails.
 * getCategory and getAdsUrl map a package name to a category and feed URL, and ExitAppDialog also
 * uses getCategory.
 */
package com.mikhaellopez.circularimageview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnedor.lib.Logger;
import com.selnedor.lib.api.APIServices;
import com.selnedor.lib.api.RequestCallback;
import com.selnedor.lib.api.response.ResponseAppExchange;
import com.selnedor.lib.appexchange.AppExchangeFilter;
import com.selnedor.lib.appexchange.UpdateService;
import com.selnedor.lib.util.AssetReader;
import com.selnedor.lib.util.NetworkUtils;
import com.selnedor.lib.model.AppExchangeItem;
import com.selnedor.lib.model.api.AppExchange;
import com.selnedor.lib.settings.AppConstants;
import com.selnedor.lib.settings.AppPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Full-screen grid of cross-promoted apps. The ad list is static, so it is shared by every
 * instance.
 */
public class FullScreenAdsExchange {
    private static List<AppExchangeItem> cachedAds = null;
    String tag=FullScreenAdsExchange.class.getSimpleName();
    /**
     * Optional; every call through it is guarded by a null check, and it is also handed to the
     * grid adapter.
     */
    FullScreenAdsListener listener;
    Context context;
    GridView gridView;
    static String language= Locale.getDefault().getLanguage();

    public void setListener(FullScreenAdsListener listener) {
        this.listener = listener;
    }

    public void show(Context context,String confirmMsg) {
        try {

            Logger.info("FullScreenAdsExchange showad");
            this.context = context;
            final Dialog dialog = new Dialog(this.context, R.style.DialogFullScreenSlideAnim);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.full_screen_ads_exchange);


            dialog.findViewById(R.id.dialog_confim_oke).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onDismissed();
                    }

                }
            });

            // Also reports dismissals that bypass the OK button, such as the back key.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (listener != null) {
                        listener.onDismissed();
                    }
                }
            });
            TextView txtConfirm = dialog.findViewById(R.id.ExitTitle);
            gridView = dialog.findViewById(R.id.gridTop);


            // Offline the grid is hidden and the custom title is not applied.
            if (NetworkUtils.isConnected(context)) {
                if (confirmMsg!=null&&confirmMsg.length() > 0) {
                    txtConfirm.setText(confirmMsg);
                }

                loadAds();

            }
            else {
                gridView.setVisibility(View.GONE);
            }
            dialog.show();
            // Fired right after show, even while the ad request is still pending.
            if (listener != null) {
                listener.onShown();
            }

        } catch (Exception e) {
            Logger.error(e.toString());

        }
    }

    private void loadAds()
    {

        if(cachedAds!=null&&cachedAds.size()>0)
        {
            populateGrid();
        }
        else {

            // Uses the tool exchange id from AppPrefs, unlike the exit and icon ads.
            APIServices.getAppExchange(AppPrefs.getInstance(context).getExchangeToolId(), 20, new RequestCallback() {
                @Override
                public void onResponse(Object response) {
                    handleResponse((ResponseAppExchange) response);
                }

                public void handleResponse(ResponseAppExchange response) {
                    // A null response, an error flag or null items go to the local fallbacks.
                    if (response == null || response.isHasError() || response.getItems() == null) {
                        loadAdsFromFile();
                        return;
                    }
                    List<AppExchange> items = response.getItems();
                    Logger.info("APIServices.getAdExchange:size" + items.size());
                    List<AppExchange> filteredItems = AppExchangeFilter.filter(items);
                    Logger.info("APIServices.getAdExchange:size filtered" + filteredItems.size());

                    // Replaces the shared cache with the filtered items.
                    cachedAds = toAdItems( filteredItems);
                    Toast.makeText(context, "LoadH", Toast.LENGTH_SHORT).show();
                    populateGrid();


                }

                @Override
                public void onFailure(String errorCode, String[] params) {

                    Toast.makeText(context, " errorMessage "+errorCode, Toast.LENGTH_LONG).show();
                    loadAdsFromFile();
                }

            });
        }


    }

    /**
     * Unlike the exit dialog's version, this one fills the grid even when the cache already has
     * items.
     */
    private void loadAdsFromFile()
    {
        Logger.info("loadAdsFromFile", "loadAdsData");
        if (cachedAds == null || cachedAds.size() == 0) {
            // Tries UpdateService's stored copy for the category URL first.
            cachedAds = UpdateService.loadAppExchange(context,getAdsUrl(context.getPackageName()),  null, null);
            if (cachedAds == null || cachedAds.size() == 0) {
                Logger.info(tag,"mAppList empty, load from asset file");
                // Uses the bundled asset next, and schedules a download in 10000 ms so a later
                // fallback can use fresh data.
                cachedAds = AssetReader.readItems(context,"app_exchange_fullscreen.json");
                UpdateService updateService = new UpdateService(context);
                updateService.scheduleDownload(new Handler(),getAdsUrl(context.getPackageName()) , 10000, null);
            }
        }

        populateGrid();
    }



    /**
     * Keeps package name, image and both names; messages are not copied here.
     */
    private List<AppExchangeItem> toAdItems(List<AppExchange> items) {

        List<AppExchangeItem> data = new ArrayList<>();
        if(items==null&&items.size()<=0)
        {
           return data;
        }
        for (AppExchange item : items) {
            AppExchangeItem adItem = new AppExchangeItem();
            adItem.setPackageName(item.getApp_packagename());
            adItem.setImage(item.getApp_image());
            adItem.setName(item.getApp_name());
            adItem.setNameVi(item.getApp_name_vi());
            data.add(adItem);
        }

        return data;
    }


    /**
     * Has no empty check: an empty list gives a visible empty grid, and any exception is printed
     * and leaves the grid unchanged.
     */
    private void populateGrid()
    {

        try {

            Collections.shuffle(cachedAds, new Random(System.nanoTime()));
            // The listener goes to the adapter so grid items can report through the same
            // callbacks.
            AdsGridAdapter adapter = new AdsGridAdapter(context, cachedAds,listener);
            gridView.setAdapter(adapter);
            // Makes the grid visible again after show may have hidden it.
            gridView.setVisibility(View.VISIBLE);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    // categories: 1 = general, 2 = tool, 3 = english, 4 = game
    public static int getCategory(String packageName) {

        // Checks run in order and the first match wins: "com.a.englishgame" gives 3 rather than 4,
        // "com.a.wordfile" gives 2, and any name containing "patternlock" stays 1. Matching is
        // case-sensitive.
        int category = 1;
        if (packageName.contains("patternlock")) {
            // pattern lock apps stay in the general category
        } else if (packageName.contains("english") || packageName.contains("ielts")) {
            category = 3;
        } else if (packageName.contains("tool") || packageName.contains("compass")||
                packageName.contains("file")||packageName.contains("sms")) {
            category = 2;
        } else if (packageName.contains("game")||packageName.contains("trieuphu")||packageName.contains("word")) {
            category = 4;
        }

        return category;
    }

    public static String getAdsUrl(String packageName) {

        // General is the default; the mapping matches getExitAdsUrl but uses the full-screen
        // feeds.
        String url = AppConstants.fullScreenUrlGeneral;
        switch (getCategory(packageName)) {
            case 1: {
                url = AppConstants.fullScreenUrlGeneral;

                break;
            }
            case 4: {
                url = AppConstants.fullScreenUrlGames;
                break;
            }
            case 2: {
                url = AppConstants.fullScreenUrlTools;
                break;
            }
            case 3: {
                url = AppConstants.fullScreenUrlEnglish;
                break;
            }
        }

        return url;
    }




    /**
     * onShown follows dialog.show, and onDismissed follows the OK button or any dismissal.
     */
    public interface FullScreenAdsListener {
        void onShown();
        void onError(String errorMessage);
        void onDismissed();
    }

}
