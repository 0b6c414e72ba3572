/*
 * Shows wallpapers in an expandable list with a single group, filled either from the local
 * wallpaper database or by fetching albums over the network one at a time. onCreateView wires the
 * views, registers a connectivity receiver and calls startLoading when the device is online.
 * startLoading either shows the cached database page or hands the album list to loadAlbums.
 * loadAlbums fetches each album not yet flagged, saves the rows to the database, appends them to
 * the shared list and schedules the next album ten seconds later on the fragment's handler.
 * Scrolling pulls further database pages into the same list, and EventBus messages received
 * between onStart and onStop restart loading.
 */
package com.telvero.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.mikhaellopez.circularimageview.AppIconAd;
import com.selnedor.lib.Logger;
import com.selnedor.lib.ads.FreeApp_Activity;
import com.selnedor.lib.appexchange.UpdateService;
import com.selnedor.lib.appexchange.ads.AdsController;
import com.selnedor.lib.model.EventMessage;
import com.selnedor.lib.settings.AppPrefs;
import com.telvero.MyApplication;
import com.telvero.adapter.WallpaperExpandableAdapter;
import com.telvero.activity.wallpaper.WallpaperListItem;
import com.telvero.activity.wallpaper.WallpaperLocalActivity;
import com.telvero.activity.wallpaper.WallpaperLoader;
import com.telvero.util.AnalyticsTracker;
import com.telvero.util.AppSettings;
import com.telvero.util.DeviceUtils;
import com.telvero.db.wallpaper.WallpaperItemHelper;
import com.telvero.model.WallpaperItem;
import com.telvero.view.MessageHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import neymar.jr.wallpaper.fanclub.backgrounds.barcelona.psg.lionel.messi.suares.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment holding the wallpaper list, the loading spinner, the offline panel and the ad views;
 * most fields are set in onCreateView and read by the loading methods.
 */
public class WallpaperRecommendedFragment extends Fragment {
    String logTag = "WallpaperRecommendedFragment";
    Context context;
    RelativeLayout rootLayout;

    ExpandableListView listView;
    WallpaperExpandableAdapter adapter;
    ImageView loadingImage;
    private AdsController adsController;
    View networkUnavailableView;
    ImageButton localWallpaperButton;
    Spinner appSpinner;
    ImageButton menuButton;
    WallpaperItemHelper wallpaperDbHelper ;
    /**
     * Created once per fragment instance and registered again each time onCreateView runs.
     */
    ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();
    /**
     * Static, so the rows already shown outlive this fragment instance; adapter data is always
     * rebuilt from this list.
     */
    static List<WallpaperItem> allItems = new ArrayList<>();
    /**
     * Index of the last database page appended to allItems; static and shared with the scroll
     * listener and both loading paths.
     */
    public static int pageIndex = 0;
    public static int pageSize = 50;
    /**
     * First database page, read only when this is null or empty, then kept for later instances of
     * the fragment.
     */
    static ArrayList<WallpaperItem> cachedItems = null;
    private String[] appNames;
    private String[] appPackages;
    Handler handler = new Handler();
    /**
     * Set true by startLoading and set false only in an album load callback; the connectivity
     * receiver checks it before starting another load.
     */
    boolean loading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Later methods use this context, so they rely on onCreate having run before onCreateView.
        context = getContext();
        // Built in onCreate so the same adapter is reused when only the view is recreated.
        adapter = new WallpaperExpandableAdapter(getActivity());
        Logger.log(logTag, "onCreate()");
    }

    /**
     * Opens the local wallpaper screen and logs an analytics event; it looks the button up itself
     * rather than using the field.
     */
    private void bindLocalButton(View rootView) {
        ImageButton btn =  rootView.findViewById(R.id.imbLocalWallpaper);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsTracker.logEvent("ACTIVITY_WALL_LOCAL");
                startActivity( WallpaperLocalActivity.newIntent(getContext()));
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.log(logTag, "onCreateView()");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View rootView = inflater.inflate(R.layout.fragment_recommended_wallpaper, container, false);
        rootLayout = rootView.findViewById(R.id.rl_fragment_wallpaper);
        // Needs rootLayout, so it must follow the lookup above.
        setRandomBackground();
        appNames = getActivity().getResources().getStringArray(R.array.list_app_name);
        appPackages = getActivity().getResources().getStringArray(R.array.list_app_package);
        // The helper must be set before the scroll listener or startLoading reads from the
        // database.
        wallpaperDbHelper = WallpaperItemHelper.getInstance(context);
        /**
         * add the current app to the app list if it is missing.
         */
        if(!DeviceUtils.contains(appPackages, context.getPackageName())) {
            appNames = DeviceUtils.append(appNames, context.getString(R.string.app_name));
            appPackages =DeviceUtils.append(appPackages, context.getPackageName());
        }


        listView = rootView.findViewById(R.id.expandListview);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Any change of scroll state hides the offline panel, even when the device is
                // still offline.
                networkUnavailableView.setVisibility(View.GONE);
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // pageIndex is the last page listed. Fetch the next page once the first visible
                // row is within 5 of half the rows listed so far; with pageSize 50 and page 0
                // listed that is when firstVisibleItem passes 20, so nothing is read before a
                // page is listed. pageIndex is raised before the query, so an empty page still
                // moves the index forward and the next scroll asks for the page after it.
                if(firstVisibleItem + 5 > (pageIndex + 1) * pageSize / 2) {
                    pageIndex ++;
                    ArrayList<WallpaperItem> items = wallpaperDbHelper.getAllWallpaperTimesDesc(pageIndex, pageSize);
                    if(items != null && items.size() > 0) {
                        allItems.addAll(items);
                        adapter.setData(buildAdapterItems(allItems));
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });

        // These lookups must precede startLoading and showNetworkUnavailable below, which use
        // loadingImage, networkUnavailableView and listView.
        loadingImage = rootView.findViewById(R.id.loading_wallpaper);
        networkUnavailableView = rootView.findViewById(R.id.network_unavailable_layout);
        localWallpaperButton = rootView.findViewById(R.id.imbLocalWallpaper);
        appSpinner = rootView.findViewById(R.id.spinnerApp);
        menuButton = rootView.findViewById(R.id.imb_menu_left);
        // The button does not open a menu itself; it only posts EVENT_SHOW_MENU_LEFT on the
        // default EventBus.
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventMessage eventMessage = new EventMessage();
                eventMessage.setEvent("EVENT_SHOW_MENU_LEFT");
                EventBus.getDefault().post(eventMessage);
            }
        });
        bindLocalButton(rootView);

        // Registered on every view creation and unregistered in onDestroyView.
        getActivity().registerReceiver(connectivityReceiver,
                new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

        // Being online at view creation starts a load; otherwise only the offline panel is shown,
        // and the receiver can start a load later.
        if(DeviceUtils.isNetworkAvailable(getActivity(), true)) {
            startLoading();
        } else {
            showNetworkUnavailable();
        }

        // The controller gets its layout id, root view and activity here; onPause and onResume
        // check it for null because they can run without it being set.
        adsController = new AdsController(context);
        adsController.setAdsLayoutId(R.id.adsRelativeLayout);
        adsController.setRootView(rootView);
        adsController.setActivity(getActivity());

        // The ad container follows connectivity only at view creation; the connectivity receiver
        // never changes it.
        if(DeviceUtils.isNetworkAvailable(getActivity(), true)) {
            rootView.findViewById(R.id.adsRelativeLayout).setVisibility(View.VISIBLE);
        }else {
            rootView.findViewById(R.id.adsRelativeLayout).setVisibility(View.GONE);
        }
        // With FreeApp_Activity.enabled the icon opens that activity; otherwise frequent users get
        // an AppIconAd bound to the icon, and everyone else has the icon container hidden.
        if (FreeApp_Activity.enabled) {
            rootView.findViewById(R.id.imageViewIconAds).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        startActivity(new Intent(getContext(), FreeApp_Activity.class));
                }
            });
        } else {
            UpdateService updateService = new UpdateService(context);
            if(updateService.isFrequentUser()) {
                AppIconAd appIconAd = new AppIconAd();
                appIconAd.init(context, new Handler(), rootView.findViewById(R.id.imageViewIconAds));
            }else {
                rootView.findViewById(R.id.rl_iconad).setVisibility(View.GONE);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.log(logTag, "onDestroyView()");
        // Drops the pending next-album runnable, so loadAlbums never runs against a destroyed
        // view; albums not yet flagged are fetched again on the next startLoading.
        handler.removeCallbacksAndMessages(null);
        // unregisterReceiver throws if the receiver is not registered; the exception is logged so
        // teardown still completes.
        try {
            getActivity().unregisterReceiver(connectivityReceiver);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Starts the spinner, makes sure the first database page is cached, then picks the database or
     * network path from the album list kept in AppPrefs.
     */
    private void startLoading() {
        loading = true;
        loadingImage.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fast_rotate);
        loadingImage.setAnimation(anim);
        loadingImage.getAnimation().startNow();
        // A fresh cache read always starts at page 0, so pageIndex is reset to match it.
        if(cachedItems == null || cachedItems.size() == 0) {
            pageIndex = 0;
            cachedItems = wallpaperDbHelper.getAllWallpaperTimesDesc(pageIndex, pageSize);
        }

        String albums = AppPrefs.getInstance(context).getAlbumWallpapers();
        // The album list is a comma-separated string; when it is empty nothing loads and
        // EVENT_LOAD_ALBUMS_INVALID is posted instead.
        if (albums.length() > 0) {
            Log.d(logTag, "startLoading() album: " + albums);
            String[] albumsArr = albums.split(",");
            // Stays true only if every non-empty album name is flagged as loaded; for "a,b" with
            // only a flagged it becomes false and the network path is taken.
            boolean  loadFromDb = true;
            if (albumsArr != null && albumsArr.length > 0) {
                for (String album : albumsArr) {
                    if(album != null && album.length() > 0) {
                        if(!AppSettings.getInstance(context).getAlbumFlags().getBoolean(album, false)) {
                            loadFromDb = false;
                        }
                    }
                }
            }

            boolean isNewWallpaper = AppPrefs.getInstance(context).getNewWallpaperAvailable();
            // The database path needs all four: every album flagged, no reload required, a
            // non-empty cached page and no new-wallpaper flag.
            if(loadFromDb && AppSettings.getInstance(context).isReloadRequired()==false && cachedItems != null && cachedItems.size() > 0 && isNewWallpaper==false) {
                Logger.logBanner("===============================================================================================");
                Logger.logBanner("====================================== load from DAO ==========================================");
                Logger.logBanner("===============================================================================================");
                // allItems is seeded only when empty, so running startLoading again does not add
                // the cached page twice.
                if(allItems == null || allItems.size() == 0) {
                    allItems.addAll(cachedItems);
                }

                for(WallpaperItem item : cachedItems) {
                    Logger.logMessage(item.toString());
                }
                adapter.setData(buildAdapterItems(allItems));
                adapter.notifyDataSetChanged();
                if(allItems.size() > 0) {
                    // Realign the page counter with the last page already in memory so scroll
                    // paging continues after the last loaded row; 50 items with pageSize 50 give
                    // pageIndex 0, so the next page asked for is page 1.
                    pageIndex = (allItems.size() - 1) / pageSize;
                    listView.setVisibility(View.VISIBLE);
                    // Expands the single group that buildAdapterItems builds.
                    listView.expandGroup(0);
                }
                // The spinner is hidden only while it still carries its animation.
                if (loadingImage.getVisibility() == View.VISIBLE) {
                    if (loadingImage.getAnimation() != null) {
                        loadingImage.clearAnimation();
                        loadingImage.setVisibility(View.GONE);
                    }
                }
            } else {
                Logger.logBanner("===============================================================================================");
                Logger.logBanner("================================================= load from Internet ==============================================");
                Logger.logBanner("===============================================================================================");
                // The new-wallpaper flag is cleared before fetching, so a later startLoading can
                // take the database path once the albums are flagged.
                AppPrefs.getInstance(context).setNewWallpaperAvailable(false);
                if (albums.length() > 0) {
                    if (albumsArr != null && albumsArr.length > 0) {
                        // The full list is passed; albums that are already flagged are skipped
                        // inside loadAlbums without waiting.
                        loadAlbums(Arrays.asList(albumsArr));
                    }
                }
            }
        } else {
            EventMessage eventMessage = new EventMessage();
            eventMessage.setEvent("EVENT_LOAD_ALBUMS_INVALID");
            EventBus.getDefault().post(eventMessage);
        }
    }

    /**
     * Handles the head of the list and recurses with the rest. Empty or flagged names recurse at
     * once; an unflagged album is loaded asynchronously, and the rest are scheduled from its
     * callback. For [a, b] with a flagged, a is skipped and loadAlbums([b]) runs at once.
     */
    private void loadAlbums(final List<String> albums) {
        if(albums == null || albums.size() == 0) {
            return;
        }

        try {
            final String album = albums.get(0);
            final List<String> remaining = new LinkedList<>();
            // Only when the head is the last album, the completion toast shows and the spinner
            // stops before that album's load has started.
            if (albums.size() > 1) {
                remaining.addAll(albums.subList(1, albums.size()));
            } else {
                Toast.makeText(context, "Load Wallpaper completed", Toast.LENGTH_SHORT).show();
                if (loadingImage.getVisibility() == View.VISIBLE) {
                    if (loadingImage.getAnimation() != null) {
                        loadingImage.clearAnimation();
                        loadingImage.setVisibility(View.GONE);
                    }
                }

            }

            if(album != null && album.length() > 0) {
                if (!AppSettings.getInstance(context).getAlbumFlags().getBoolean(album, false)) {
                    MessageHelper.showMessage(context, "Load album:" + album + ".....");
                    Log.d("Load album:", album + ".....");
                    // The loader is started on the UI thread, and getActivity is read again when
                    // the runnable runs.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                WallpaperLoader.getInstance(getActivity().getApplicationContext()).load(new WallpaperLoader.WallpaperLoadListener() {
                                    @Override
                                    public void onWallpapersLoaded(List<WallpaperItem> items) {
                                        if (loadingImage.getVisibility() == View.VISIBLE) {
                                            if (loadingImage.getAnimation() != null) {
                                                loadingImage.clearAnimation();
                                                loadingImage.setVisibility(View.GONE);
                                            }
                                        }

                                        // Rows are saved to the database before they are appended,
                                        // so later scroll pages can find them.
                                        if (items != null && items.size() > 0) {
                                            wallpaperDbHelper.saveWallpapers(items);
                                            // Only the first batch into an empty list is shuffled;
                                            // later batches are appended in the order the loader
                                            // returns them.
                                            if(allItems != null && allItems.size() == 0) {
                                                Collections.shuffle(items);
                                            }
                                            allItems.addAll(items);
                                            adapter.setData(buildAdapterItems(allItems));
                                        } else {
                                            // An empty or null result shows the offline panel, yet
                                            // the album is still flagged below and the chain moves
                                            // on.
                                            showNetworkUnavailable();
                                        }
                                        
                                         if(allItems.size() > 0) {
                                            // The loaded rows are saved above, so the pages
                                            // they fill are not read again on scroll.
                                            pageIndex = (allItems.size() - 1) / pageSize;
                                            listView.setVisibility(View.VISIBLE);
                                            listView.expandGroup(0);
                                        }

                                        // Flagging the album stops startLoading and loadAlbums
                                        // from fetching it again on a later pass.
                                        AppSettings.getInstance(context).getAlbumFlags().putBoolean(album, true);
                                        loading = false;
                                        /**
                                         * load next album.
                                         */
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                loadAlbums(remaining);
                                            }
                                        }, 10000);
                                    }
                                }, album);
                            } catch (Exception ex) {
                                Logger.logException(ex);
                            }
                        }
                    });
                } else {
                    // A flagged album is skipped at once, with no delay.
                    loadAlbums(remaining);
                }
            } else {
                loadAlbums(remaining);
            }
        }catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Wraps all wallpapers into a single adapter group.
     */
    private List<WallpaperListItem> buildAdapterItems(List<WallpaperItem> allItems) {
        // The rows are copied into a new list, so appending to allItems later does not change the
        // group until it is built again.
        List<WallpaperListItem> listItems = new ArrayList<>();
        Iterator<WallpaperItem> iter = allItems.iterator();

        List<WallpaperItem> items = new ArrayList<>();
        while (iter.hasNext()) {
            items.add(iter.next());
        }
        WallpaperListItem listItem  = new WallpaperListItem();
        listItem.wallpapers = items;

        listItems.add(listItem);

        return listItems;
    }

    /**
     * Hides the list and the spinner and shows the offline panel; the spinner's animation is left
     * attached.
     */
    private  void showNetworkUnavailable() {
        loadingImage.setVisibility(View.GONE);
        networkUnavailableView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    /**
     * Reacts to connectivity broadcasts while the view exists. When back online it starts a load
     * only if nothing is listed and no load is running; otherwise it shows the list again. When
     * offline, or on any exception, it shows the offline panel.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (DeviceUtils.isNetworkAvailable(getActivity(), true)) {
                    networkUnavailableView.setVisibility(View.GONE);
                    if(allItems.size() == 0 && !loading) {
                        startLoading();
                    }else {
                        listView.setVisibility(View.VISIBLE);
                    }
                } else {

                    showNetworkUnavailable();
                }
            }catch (Exception ex) {
                Logger.logException(ex);
                showNetworkUnavailable();
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Lets the application drop its image cache when the system reports low memory.
        MyApplication.getInstance().clearImageCache();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so events are only handled while the
        // fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adsController != null) {
            adsController.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adsController != null) {
            adsController.resume();
        }
    }


    /**
     * MAIN thread mode delivers on the main thread, so the handler can start loading and touch
     * views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMessage message) {
        String event = message.getEvent();
        if(event != null) {
            // Both events show the same toast and rerun startLoading, which flagged albums turn
            // into a database load.
            if(event.equalsIgnoreCase("EVENT_UPDATE_WALLPAPER_ALBUM")) {
                Toast.makeText(context, "Event reload albums", Toast.LENGTH_SHORT).show();
                startLoading();
            }

            if(event.equalsIgnoreCase("EVENT_LOAD_ALBUMS_FAILED")) {
                Toast.makeText(context, "Event reload albums", Toast.LENGTH_SHORT).show();
                startLoading();
            }
        }
    }

    /**
     * Fills a 13-slot color array in order through the post-incremented index, then picks one slot
     * at random for the root background.
     */
    private void setRandomBackground() {
        int index = 0;
        int[] colorArr = new int[13];
        colorArr[index++] = ContextCompat.getColor(context, R.color.blue_300);
        colorArr[index++] = ContextCompat.getColor(context, R.color.blue_400);
        colorArr[index++] = ContextCompat.getColor(context, R.color.blue_600);
        colorArr[index++] = ContextCompat.getColor(context, R.color.blue_700);
        colorArr[index++] = ContextCompat.getColor(context, R.color.blue_700);
        colorArr[index++] = ContextCompat.getColor(context, R.color.blue_800);
        colorArr[index++] = ContextCompat.getColor(context, R.color.green_700);
        colorArr[index++] = ContextCompat.getColor(context, R.color.red_500);
        colorArr[index++] = ContextCompat.getColor(context, R.color.green_900);
        colorArr[index++] = ContextCompat.getColor(context, R.color.divider);
        colorArr[index++] = ContextCompat.getColor(context, R.color.gray_700);
        colorArr[index++] = ContextCompat.getColor(context, R.color.gray_500);
        colorArr[index++] = ContextCompat.getColor(context, R.color.black);

        Random r = new Random();
        // nextInt(colorArr.length) returns 0 to 12, so every slot can be picked.
        rootLayout.setBackgroundColor(colorArr[r.nextInt(colorArr.length)]);
    }

}
