/*
 * Shows an exit-confirmation dialog and optionally fills it with a grid of promoted apps. Only a
 * regular user who is online when the dialog opens gets the grid. show builds the dialog and
 * stores its context and views in static fields. The asynchronous loaders then write into the
 * views of the latest dialog. Ads come from the exchange API when possible, otherwise from a
 * stored download or a bundled asset, and the list is kept in a static cache across dialogs.
 * getExitAdsUrl picks the feed URL from the package's category.
 */
package com.mikhaellopez.circularimageview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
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
import java.util.Random;

public class ExitAppDialog {
    /**
     * Survives between dialogs, so once it holds items later dialogs reshuffle it instead of
     * requesting again.
     */
    private static List<AppExchangeItem> cachedAds = null;
    /**
     * True only during the 2 s window after a first back press.
     */
    static boolean backPressed=false;
    static GridView gridView;
    static Context context;
    /**
     * Static view references from the most recent show; the asynchronous callbacks write into
     * these.
     */
    static TextView messageView;

    public static void show(Context context, String confirmMsg,String msg) {
        try {

            Logger.info("exitApp");
            // Must be an Activity, because the back key and OK button cast it in order to finish
            // it.
            ExitAppDialog.context = context;
            // Connectivity is checked once, when the dialog opens.
            boolean online = NetworkUtils.isConnected(ExitAppDialog.context);
            backPressed=false;

            final Dialog dialog = new Dialog(ExitAppDialog.context, R.style.DialogSlideAnim);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_exit_app_lib);

            dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                     KeyEvent event) {
                    // A press is a down and an up event: only the up counts, or one press would exit.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        // A second release inside the window finishes the activity. Presses at 0 s
                        // and 1.5 s exit, while presses at 0 s and 2.5 s only show the warning
                        // twice.
                        if (backPressed == true) {
                            ((Activity) ExitAppDialog.context).finish();
                        } else {
                            backPressed = true;
                            Toast.makeText(ExitAppDialog.context, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
                            // Clears the flag after 2000 ms, so a later single press only warns
                            // again.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    backPressed = false;
                                }
                            }, 2000);
                            return true; // pretend we've processed it
                        }
                    }
                    return false; // pass on to be processed as normal
                }
            });


            // This button only closes the dialog; the activity stays open.
            dialog.findViewById(R.id.dialog_confim_back).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });

            dialog.findViewById(R.id.dialog_confim_oke).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    ((Activity) ExitAppDialog.context).finish();

                }
            });
            Button btnMoreApp = dialog.findViewById(R.id.dialog_confim_moreapp);
            TextView txtConfirm = dialog.findViewById(R.id.ExitTitle);
            messageView = dialog.findViewById(R.id.textViewMessage);
            gridView = dialog.findViewById(R.id.grid);

            if (online) {
                // Opens the store page of the calling app's own package, not of a promoted app.
                btnMoreApp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        AppOpener.openAppPage(ExitAppDialog.context, ExitAppDialog.context.getPackageName());
                    }
                });

                // A null or empty text keeps the layout's default, and offline the custom texts
                // are never applied.
                if (confirmMsg != null && confirmMsg.length() > 0) {
                    txtConfirm.setText(confirmMsg);
                }
                if (msg != null && msg.length() > 0) {
                    messageView.setText(msg);
                }
                // Users for whom isRegularUser is false get the plain confirmation text and no
                // grid.
                boolean isRegular = new UpdateService(context).isRegularUser();
                if (isRegular == true) {
                    loadAds();
                } else {
                    gridView.setVisibility(View.GONE);
                    btnMoreApp.setVisibility(View.GONE);
                    messageView.setText(R.string.confirm_exit_app);
                    Toast.makeText(context, "Show back off", Toast.LENGTH_SHORT).show();
                }


            } else {
                // Offline there is nothing to load, so the grid and more-apps button are hidden.
                btnMoreApp.setVisibility(View.GONE);
                gridView.setVisibility(View.GONE);
                messageView.setText(R.string.confirm_exit_app);

            }
            dialog.show();


        } catch (Exception e) {
            // An exception before dialog.show() leaves the dialog unshown and is only logged.
            Logger.error(e.toString());

        }
    }


    private static void loadAds() {

        // A non-empty cache skips the request.
        if (cachedAds != null && cachedAds.size() > 0) {
            populateGrid();
        } else {
            APIServices.getAppExchange(AppPrefs.getInstance(context).getExchangeExitId(), 12, new RequestCallback() {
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
                    List<AppExchange> filteredItems = AppExchangeFilter.filter(items);

                    // Replaces the cache with the filtered result before filling the grid.
                    cachedAds = toAdItems(filteredItems);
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
     * Acts only while the cache is empty; if it already has items, this method leaves the grid
     * untouched.
     */
    private static void loadAdsFromFile() {

        if (cachedAds == null || cachedAds.size() == 0) {
            // Tries UpdateService's stored copy for the category URL first.
            cachedAds = UpdateService.loadAppExchange(context, getExitAdsUrl(context.getPackageName()), null, "app_exchange_exit.json");
            if (cachedAds == null || cachedAds.size() == 0) {
                // Falls back to the bundled asset, then schedules a new download in 10000 ms with
                // no listener, so the new file is read only on a later fallback.
                cachedAds = AssetReader.readItems(context, "app_exchange_exit.json");
                UpdateService updateService = new UpdateService(context);
                updateService.scheduleDownload(new Handler(), getExitAdsUrl(context.getPackageName()), 10000, null);
            }
            populateGrid();
        }


    }

    /**
     * Copies both language variants of the message and name, besides the package name and image.
     */
    private static List<AppExchangeItem> toAdItems(List<AppExchange> items) {

        List<AppExchangeItem> data = new ArrayList<>();
        if (items == null&&items.size() <= 0) {
            return data;
        }
        for (AppExchange item : items) {
            AppExchangeItem adItem = new AppExchangeItem();
            adItem.setMessageVi(item.getMessage_vietnam());
            adItem.setMessageEn(item.getMessage_english());
            adItem.setPackageName(item.getApp_packagename());
            adItem.setImage(item.getApp_image());
            adItem.setName(item.getApp_name());
            adItem.setNameVi(item.getApp_name_vi());
            data.add(adItem);
        }

        return data;
    }


    private static void populateGrid() {

        try {
            if (cachedAds != null && cachedAds.size() > 0) {

                // Reshuffled on every call, so grid order changes between dialogs.
                Collections.shuffle(cachedAds, new Random(System.nanoTime()));
                AdsGridAdapter adapter = new AdsGridAdapter(context, cachedAds);
                gridView.setAdapter(adapter);
            } else {
                // With no items the grid is hidden and the plain confirmation text replaces any
                // custom message.
                gridView.setVisibility(View.GONE);
                messageView.setText(R.string.confirm_exit_app);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // categories as returned by FullScreenAdsExchange.getCategory
    public static String getExitAdsUrl(String packageName) {

        // General is the default; for example "com.x.compass" gives category 2 and so the tools
        // feed.
        String url = AppConstants.exitUrlGeneral;
        switch (FullScreenAdsExchange.getCategory(packageName)) {
            case 1: {
                url = AppConstants.exitUrlGeneral;

                break;
            }
            case 4: {
                url = AppConstants.exitUrlGames;
                break;
            }
            case 2: {
                url = AppConstants.exitUrlTools;
                break;
            }
            case 3: {
                url = AppConstants.exitUrlEnglish;
                break;
            }
        }

        return url;
    }
}
