/*
 * Tracks how often and on how many distinct days the app is used, and uses those counters to
 * decide when to check the host for new app settings and when to fetch exchange files into private
 * storage. It also reads those files back as filtered lists of apps and categories.
 * startPeriodicChecks is the entry point: it updates the counters, builds an instance and
 * schedules work on Handlers. scheduleDownload runs downloads on new threads and remembers the day
 * each file was fetched. checkVersion copies the host's answer into AppPrefs and reports failures
 * as EventMessage posts on the default EventBus.
 */
package com.selnedor.lib.appexchange;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import com.mikhaellopez.circularimageview.ExitAppDialog;
import com.mikhaellopez.circularimageview.FullScreenAdsExchange;
import com.selnedor.lib.Logger;
import com.selnedor.lib.api.APIServices;
import com.selnedor.lib.api.RequestCallback;
import com.selnedor.lib.api.response.ResponseAppDetail;
import com.selnedor.lib.download.FileDownloader;
import com.selnedor.lib.util.AssetReader;
import com.selnedor.lib.util.StringUtils;
import com.selnedor.lib.util.UrlUtils;
import com.selnedor.lib.model.AppCategory;
import com.selnedor.lib.model.AppExchangeItem;
import com.selnedor.lib.model.EventMessage;
import com.selnedor.lib.model.api.AppDetail;
import com.selnedor.lib.settings.AppConstants;
import com.selnedor.lib.settings.AppPrefs;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * check new version , check for app exchange file version
 */

public class UpdateService implements
        FileDownloader.DownloadListener {

    private EventBus eventBus = EventBus.getDefault();
    /**
     * Set to true by every constructor call and never reset here, so it only shows that at least
     * one instance has been built.
     */
    public static boolean initialized = false;
    String tag = UpdateService.class.getSimpleName();
    private Context context = null;
    /**
     * Receives onVersionChecked calls from checkVersion; it stays null until setListener is
     * called, and each call site checks for null first.
     */
    private UpdateListener updateListener;
    private String language = Locale.getDefault().getLanguage();
    /**
     * Replaced by each scheduleVersionCheck or scheduleDownload call, so it holds only the last
     * Handler given.
     */
    Handler handler;
    /**
     * Read when scheduled downloads decide whether a file is already done today and when they
     * record the day, so the day of year stays the one current when this instance was built.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Set once by startPeriodicChecks and then kept for the process; the static download listener
     * needs it because it has no instance context.
     */
    private static Context appContext = null;

    /**
     * Counts distinct days of use: dateUsed goes up by one only when today's yyyyMMdd key differs
     * from the stored one. Building several instances on the same day therefore counts that day
     * only once.
     */
    public UpdateService(Context context) {
        this.context = context;
        UpdateService.initialized = true;
        // The key has only year, month and day, so two launches within the same day produce the
        // same string and the second one takes the else branch.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date currentDate = Calendar.getInstance().getTime();
        String yyyyMMddCurrent = sdf.format(currentDate);
        Logger.log("currentDateRun:" + yyyyMMddCurrent);
        // only log one datetime for each date
        if (AppPrefs.getInstance(context).getLastUseYyyymmdd() == null
                || AppPrefs.getInstance(context).getLastUseYyyymmdd().length() == 0 ||
                !AppPrefs.getInstance(context).getLastUseYyyymmdd().equalsIgnoreCase(yyyyMMddCurrent)) {
            //save new current date and count session for a new date
            AppPrefs.getInstance(context).setDateUsed(AppPrefs.getInstance(context).getDateUsed() + 1);
            AppPrefs.getInstance(context).setLastUseYyyymmdd(yyyyMMddCurrent);
        } else {
            //discard this update cause current date already log
            Logger.log("date use loged, discard this message");
        }

    }

    public void setListener(UpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    /**
     * Building blocks for addresses and file names, and job names that onDownloadCompleted
     * compares against a completed file name.
     */
    public static String branchPath = "asdasdasDasdasF45WTGSGDFGDS/master";
    public static String repoPath = "/sampleuser";
    public static String appExchangeFile = "BitAppExchange.json";
    public static String mainProductFile = "BitMainProduct.json";
    public static String httpsScheme = "https:";
    public static String httpScheme = "http:";
    public static String slash = "/";
    public static String githubHost = "raw.githubusercontent.com";
    public static String serverHost = "sampleapps.example";
    public static String jsonSuffix = ".json";
    public static String jobUpgrade = "JOB_UPGRADE";
    public static String jobAppExchange = "JOB_APP_EXCHANGE";
    public static String jobPopupAds = "JOB_POPUP_ADS";
    public static String jobHomepage = "JOB_HOMEPAGE";
    public static String jobLocalize = "JOB_LOCALIZE";

    public static String tkPrefix = "TK";
    public static String wpPrefix = "WP";

    /**
     * Joins the https scheme, two slashes, the host and the repo path, then adds a trailing slash
     * so callers can append a file name directly.
     */
    public static String getBaseUrl() {
        return httpsScheme + slash + slash + githubHost + repoPath + slash;

    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Counts this launch and schedules the downloads that are due.
     */
    public static void startPeriodicChecks(Context context, Handler handler) {
        // The first context given is kept; later calls do not replace it, so the static listener
        // always writes through the same context.
        if (UpdateService.appContext == null) {
            UpdateService.appContext = context;
        }
        // Counts every launch, unlike dateUsed, which counts distinct days. Every schedule below
        // needs this counter to be above 5, which means the sixth launch or later.
        AppPrefs.getInstance(context).setOpenCounter(AppPrefs.getInstance(context).getOpenCounter() + 1);
        // A stored value of 0 means no first-launch time is known yet, so the current time becomes
        // the start for the age checks below.
        if (AppPrefs.getInstance(context).getDateFirstLaunch() == 0) {
            AppPrefs.getInstance(context).setDateFirstLaunch(System.currentTimeMillis());
        }


        // The constructor updates dateUsed before the conditions below read it, so today's launch
        // is already counted when the modulo tests run.
        UpdateService updateService = new UpdateService(context);
        //init for first run
        AppRegistry.init(context);
        // Sets the static package name before the exit-ads branch below reads it.
        AppPrefs.packageName = context.getPackageName();
        Logger.init(context);

        // 8.64E07F is the number of milliseconds in a day (86,400,000), so the middle test asks
        // whether the app is older than versionCheckDays days. With a setting of 3, that is
        // 259,200,000 ms. The modulo test limits the check to every fourth counted day after the
        // third: with dateUsed of 4, 8 or 12 it runs, and with 5 or 6 it does not.
        if (AppPrefs.getInstance(context).getOpenCounter() > 5//already use more than 5 times
                && (System.currentTimeMillis() - AppPrefs.getInstance(context).getDateFirstLaunch()) > AppConstants.versionCheckDays * 8.64E07F
                && AppPrefs.getInstance(context).getDateUsed() % 4 == 0
                && AppPrefs.getInstance(context).getDateUsed() > 3) {
            updateService.scheduleVersionCheck(handler, AppConstants.getVersionCheckUrl(),1000);

        }


        // Runs on every fifth counted day, such as 5, 10 or 15, once the app is older than
        // appExchangeDays. The file comes from the address that FullScreenAdsExchange.getAdsUrl
        // gives for this package and is fetched after 5 seconds.
        if (AppPrefs.getInstance(context).getOpenCounter() > 5//already use more than 5 times
                && (System.currentTimeMillis() - AppPrefs.getInstance(context).getDateFirstLaunch()) > AppConstants.appExchangeDays * 8.64E07F
                && AppPrefs.getInstance(context).getDateUsed() % 5 == 0
                && AppPrefs.getInstance(context).getDateUsed() > 3) {
            updateService.scheduleDownload(new Handler(), FullScreenAdsExchange.getAdsUrl(context.getPackageName()), 5000, downloadListener);
        }

        if (AppPrefs.getInstance(context).getOpenCounter() > 5//already use more than 5 times
                && AppPrefs.getInstance(context).getDateUsed() > 3
                && (System.currentTimeMillis() - AppPrefs.getInstance(context).getDateFirstLaunch()) > AppConstants.homepageDays * 8.64E07F) {
            // nothing is scheduled here
        }

        // Runs on every third counted day after the third, such as 6, 9 or 12, once the age is
        // over popupAdsDays. On day 12, both this branch and the version check above are
        // scheduled.
        if (AppPrefs.getInstance(context).getOpenCounter() > 5//already use more than 5 times
                && AppPrefs.getInstance(context).getDateUsed() > 3
                && AppPrefs.getInstance(context).getDateUsed() % 3 == 0
                && (System.currentTimeMillis() - AppPrefs.getInstance(context).getDateFirstLaunch()) > AppConstants.popupAdsDays * 8.64E07F) {
            // Each scheduleDownload call gets its own new Handler, created on the calling thread,
            // so that thread needs a Looper for the posted work to run.
            updateService.scheduleDownload(new Handler(), ExitAppDialog.getExitAdsUrl(AppPrefs.packageName), 1000, downloadListener);
        }

        // Shares the popupAdsDays age limit with the branch above but runs only on every ninth
        // counted day. On day 9 or 18, both of these downloads are scheduled, 1 and 15 seconds
        // after launch.
        if (AppPrefs.getInstance(context).getOpenCounter() > 5//already use more than 5 times
                && AppPrefs.getInstance(context).getDateUsed() > 3
                && AppPrefs.getInstance(context).getDateUsed() % 9 == 0
                && (System.currentTimeMillis() - AppPrefs.getInstance(context).getDateFirstLaunch()) > AppConstants.popupAdsDays * 8.64E07F) {
            updateService.scheduleDownload(new Handler(), PackageUrlBuilder.build(context.getPackageName()), 15000, downloadListener);
        }

    }

    /**
     * These three checks compare the number of distinct days of use with 10, 5 and 2. For example,
     * a count of 6 makes isRegularUser and isNewUser true but not isFrequentUser.
     */
    public boolean isFrequentUser() {
        return AppPrefs.getInstance(context).getDateUsed() > 10;

    }

    public boolean isRegularUser() {
        return AppPrefs.getInstance(context).getDateUsed() > 5;

    }

    public boolean isNewUser() {
        return AppPrefs.getInstance(context).getDateUsed() > 2;

    }

    /**
     * check the version now and again after the given delay
     *
     * @param url                     only logged
     * @param startAfterInMilliseconds delay before the second check
     */
    public void scheduleVersionCheck(final Handler handler, final String url, int startAfterInMilliseconds) {
        // The version is checked twice, once right away on the calling thread and once more when
        // the delay has passed on the Handler's thread. Each check sends its own request.
        Logger.log("BitService", "start checkNewVersion... at+"+url);
        checkVersion();

        try {
            // Stored in the field, so a later schedule call replaces the Handler kept here.
            this.handler = handler;
            this.handler.postDelayed(new Runnable() {
                 @Override
                 public void run() {
                    checkVersion();
                 }
             }, startAfterInMilliseconds);

        } catch (Exception e) {
            Logger.logError(e);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }


    }


    /**
     * The shared listener that startPeriodicChecks passes to every download. It records today's
     * day of year under the name the downloader reports, and it writes through the static
     * appContext, which has to be set before any download finishes.
     */
    static FileDownloader.DownloadListener downloadListener = new FileDownloader.DownloadListener() {
        @Override
        public void onDownloadCompleted(String fileName) {
            Logger.log("OnDownloadCompleted for file:" + fileName);

            Calendar calendar = Calendar.getInstance();
            AppPrefs.getInstance(appContext).setLastUpdateAppExchange(calendar.get(Calendar.DAY_OF_YEAR), fileName);
        }
    };

    /**
     * download the file after the given delay, at most once a day for each url
     *
     * @param url                     address of the file
     * @param startAfterInMilliseconds delay before the download
     * @param listener                called once the file is downloaded, or null for the default one
     */
    public void scheduleDownload(final Handler handler, final String url, int startAfterInMilliseconds, final FileDownloader.DownloadListener listener) {
        // When the delay has passed, the work derives a file name from the url and checks it
        // against the stored day. Only if no record exists for today does it start a new thread
        // that writes the file into app-private storage.
        Logger.log("BitService", "start downloadAppExchange file at:" + url);
        this.handler = handler;
        this.handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                StringBuilder builder = new StringBuilder();
                try {
                    // The local file name to save to comes from the url. If the url is
                    // malformed, the builder stays empty and that empty string becomes the file
                    // name.
                    String fileName = UrlUtils.getFileName(new URL(url));
                    builder.append(fileName);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                // The download is skipped when this url's file was already recorded for today's
                // day of year, under the file name that both listeners record. The comparison
                // uses only DAY_OF_YEAR, so the same day number in a different year also counts
                // as already done. The calendar field is captured when the service is built, not
                // when the runnable runs.
                if(AppPrefs.getInstance(context)
                        .getLastUpdateAppExchange(builder.toString())!=calendar.get(Calendar.DAY_OF_YEAR)) {
                    // The download runs on its own thread so the Handler's thread is not blocked
                    // by network I/O. The Runnable keeps builder, url and listener from the
                    // enclosing calls.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Logger.log("downloadAppExchange", "will save file to:" + builder.toString());

                                // A new FileDownloader is built for each download, so listeners
                                // are never shared between downloads.
                                FileDownloader downloader = new FileDownloader();
                                if (listener != null) {
                                    downloader.setDownloadListener(listener);
                                } else {
                                    downloader.setDownloadListener(new FileDownloader.DownloadListener() {
                                        @Override
                                        public void onDownloadCompleted(String fileName) {
                                            // This is the default listener, used only when the
                                            // caller gives none. It flags the saved file name as
                                            // downloaded and records today against it, so the
                                            // same url is not fetched again today.
                                            AppPrefs.getInstance(context).setBooleanFlag(builder.toString(), true);
                                            AppPrefs.getInstance(context).setLastUpdateAppExchange(calendar.get(Calendar.DAY_OF_YEAR), builder.toString());
                                            Logger.log("serviceDownloader OnDownloadCompletedListener " + url);
                                        }
                                    });
                                }
                                // openFileOutput with MODE_PRIVATE creates or overwrites the named
                                // file in the app's private files directory. If the file cannot be
                                // opened, the FileNotFoundException branch below only logs it.
                                downloader.download(builder.toString(), url, context.openFileOutput(builder.toString(), context.MODE_PRIVATE));

                            } catch (FileNotFoundException e) {
                                Logger.logError(e);
                            }catch(FileDownloader.DownloadException downloadException){
                                // A DownloadException goes through the one-argument
                                // setLastUpdateAppExchange, not the per-file setter used on
                                // success.
                                AppPrefs.getInstance(context).setLastUpdateAppExchange(0);
                            }
                            catch (Exception e) {
                                Logger.logError(e);
                            }
                        }

                    });
                    // The thread is started right away, and its result reaches callers only
                    // through the listener; this method returns before any download finishes.
                    thread.setPriority(Thread.MAX_PRIORITY);
                    thread.start();
                }
            }
        }, startAfterInMilliseconds);

    }


    /**
     * load the active app exchange items from the downloaded file, or from the asset when it is empty
     */
    public static List<AppExchangeItem> loadAppExchange(Context context, String localizeFile, String category, String appExchangeFile_Default) {
        // An empty list is still returned, after filtering, when no file or asset can be read or
        // when parsing fails partway through. Items added before a JSON error remain in the
        // result.
        List<AppExchangeItem> appExchangeItems = new LinkedList<AppExchangeItem>();
        // A non-empty category turns on matching by substring. For example, "game" matches an item
        // whose category is "games".
        Boolean filterForCategory =
                category !=null && category.length()> 0
                ;//check the appExchangeCategory is empty or not
        // Use the FileInputStream to read data.
        String appExchangeFile = localizeFile;
        try {
            // The name of the local file comes from the given url. If that fails or yields
            // nothing, the fixed name default_app_exchange is used.
            appExchangeFile =   UrlUtils.getFileName(new URL(localizeFile));

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // When the url is malformed, appExchangeFile keeps the raw localizeFile string, and that
        // string is then used as the file name to open.
        String openFileName = appExchangeFile;
        if(openFileName==null || openFileName.length() ==0)
        {
            openFileName = "default_app_exchange";
        }
        Logger.log("=========== getAppsExchange getfilename -> got fileName:" + appExchangeFile);
        try {
            // Lines are joined with no separator, which JSON parsing tolerates, and the result is
            // trimmed.
            String content = "";
            try {
                // Opens the file that scheduleDownload wrote under the same derived name. A
                // missing file goes to the FileNotFoundException branch, which leaves content
                // empty.
                FileInputStream fileIn = context.openFileInput(openFileName);
                if (fileIn != null || fileIn.available() > 0) {
                    InputStreamReader inputStreamReader = new InputStreamReader(
                            fileIn);
                    BufferedReader bufferReader = new BufferedReader(
                            inputStreamReader);
                    String line;
                    while ((line = bufferReader.readLine()) != null) {
                        content += line;
                    }
                    content = content.trim();
                    bufferReader.close();
                    fileIn.close();
                }
            } catch (FileNotFoundException fe) {
                Logger.log(fe);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // if fail check if it from asset or not
            if (appExchangeFile_Default != null
                    && appExchangeFile_Default.length() > 0 && content.isEmpty()) {
                // The asset is used only when the downloaded file gave no text and a default asset
                // name was provided. Otherwise an empty content leads to an empty list.
                content = AssetReader.readAsset(context, appExchangeFile_Default);
                Logger.log("=========== getAppsExchange from asset file:" + appExchangeFile+"\n"+"Got content line:" + content);
            } else {
                Logger.log("=========== getAppsExchange from host file:" + appExchangeFile+"\n"+"Got content line:" + content);
            }

            if (content != null && !content.isEmpty() && content.length() > 0 ) {
                // The expected shape is an object named AppExchange that holds an object named
                // values, which maps keys to app objects. getJSONObject throws when a key is
                // missing, and the catch below handles that.
                JSONObject jObject = new JSONObject(content);
                JSONObject rootAppExchangeObject = jObject.getJSONObject("AppExchange");
                if (rootAppExchangeObject != null
                        && rootAppExchangeObject.getJSONObject("values") != null) {

                    JSONObject valuesJSONObject = rootAppExchangeObject
                            .getJSONObject("values");
                    // The keys are used only to look up each app object, so the order of the
                    // result follows the order of names() and not the key text.
                    JSONArray appNamesArray = valuesJSONObject.names();
                    // loop through apps
                    for (int index = 0; index < appNamesArray.length(); index++) {
                        JSONObject appInfoObject = valuesJSONObject
                                .getJSONObject(appNamesArray.get(index)
                                        .toString());
                        //add recommends
                        if (appInfoObject != null) {
                            // Only items whose status equals "active", ignoring case, are kept.
                            // With a category set, the item's category text must also contain it,
                            // and non-matching items are dropped rather than falling through to
                            // the else branch.
                            AppExchangeItem appExchangeItem = new AppExchangeItem(appInfoObject);
                            // active items of the category, or any active item when no category is given
                            if (filterForCategory && appInfoObject.optString("category").contains(category)) {
                                if (appExchangeItem.getStatus() !=null &&
                                        appExchangeItem.getStatus().equalsIgnoreCase("active")
                                        )  {
                                    appExchangeItems.add(appExchangeItem);
                                }
                            } else if (!filterForCategory && appExchangeItem.getStatus() !=null && appExchangeItem.getStatus().equalsIgnoreCase("active"))  {
                                appExchangeItems.add(appExchangeItem);
                            }
                        }
                    }
                } else {
                    Logger.log(appExchangeFile, "rootAppExchangeObject null || values null ");
                    return null;
                }
            } else {
                Logger.log("Bitservice", "line invalid");
            }

        } catch (Exception e) {
            Logger.logError(e);
        }
        // Runs on every path that reaches here, so items for apps registered in AppRegistry are
        // always removed from what callers get.
        appExchangeItems = filterVisibleApps(appExchangeItems, context);
        Logger.logError("getAppsExchange from fileName:" + appExchangeFile + " size: " + appExchangeItems.size());
        return appExchangeItems;
    }

    // get category data
    public static List<AppCategory> loadCategories(Context context, String categoryFile) {
        // Reads the category file from private storage and falls back to the bundled
        // app_exchange_category.json asset when the file is missing or empty. It returns the
        // entries with a positive index, and returns an empty list on any parse error.
        List<AppCategory> categories = new LinkedList<AppCategory>();
        try {
            // Use the FileInputStream to read data.
            String appExchangeCategoryFile = categoryFile;
            // A null or empty name is replaced by the fixed default file name.
            if (appExchangeCategoryFile == null ||appExchangeCategoryFile.length() <= 0 ) {
                appExchangeCategoryFile = "default_category_app_exchange";
            }

            String categoryContent = "";
            try {
                FileInputStream fileIn = context.openFileInput(appExchangeCategoryFile);
                if (fileIn != null || fileIn.available() > 0) {
                    InputStreamReader inputStreamReader = new InputStreamReader(
                            fileIn);
                    BufferedReader bufferReader = new BufferedReader(
                            inputStreamReader);
                    String line;
                    while ((line = bufferReader.readLine()) != null) {
                        categoryContent += line;
                    }
                    categoryContent = categoryContent.trim();
                    bufferReader.close();
                    fileIn.close();
                }
            } catch (FileNotFoundException outFe) {
                outFe.printStackTrace();
                // Falls back to the asset right away for a missing file. The check after the try
                // repeats this for files that exist but are empty.
                if(categoryContent ==null ||categoryContent.isEmpty())
                    categoryContent= AssetReader.readAsset(context, "app_exchange_category.json");
            } catch (IOException e) {
                e.printStackTrace();
            }

            // need the open asset also here
            if(categoryContent ==null ||categoryContent.isEmpty())
                categoryContent= AssetReader.readAsset(context, "app_exchange_category.json");

            if (categoryContent.isEmpty() || categoryContent.length() <= 0) {
                return categories;
            } else {
                // The expected shape is an object named AppCategory holding an array named values.
                JSONObject categoryObject = new JSONObject(categoryContent);
                JSONObject categoryRootObject = categoryObject.getJSONObject("AppCategory");
                // optJSONArray gives null when values is missing or is not an array, so that case
                // returns the still-empty list instead of throwing.
                if (categoryRootObject == null || categoryRootObject.optJSONArray("values") == null)
                    return categories;
                JSONArray categoryItems = categoryRootObject.getJSONArray("values");
                categories.clear();

                for (int i = 0; i < categoryItems.length(); i++) {
                    JSONObject cateObject = categoryItems.getJSONObject(i);
                    // optInt gives 0 when index is absent or not a number, so such entries are
                    // skipped along with negative ones.
                    int indexCategoryValue = cateObject.optInt("index");
                    if (indexCategoryValue > 0) {
                        AppCategory category = new AppCategory(
                                cateObject.optString("name")
                                , cateObject.optString("nameVi")
                                , cateObject.optString("image"),
                                cateObject.optString("value"),
                                cateObject.optInt("index")
                        );
                        categories.add(category);
                    }
                }
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
        return categories;
    }

    /**
     * Returns a new list and leaves the input unchanged. Null or empty input gives an empty list.
     */
    public static List<AppExchangeItem> filterVisibleApps(List<AppExchangeItem> appExchangeList, Context context) {
        LinkedList<AppExchangeItem> displayApps = new LinkedList<>();
        if(appExchangeList != null && appExchangeList.size() > 0) {
            for(int i = 0; i < appExchangeList.size(); ++i) {
                // Registry keys use underscores in place of dots, so the package com.a.b is looked
                // up as com_a_b.
                boolean bAdded = AppRegistry.isAdded((appExchangeList.get(i).getPackageName()).replace(".", "_"));
                if(!bAdded) {
                    displayApps.add(appExchangeList.get(i));
                }
            }
        }

        return displayApps;
    }

    /**
     * Implemented by callers that want to know whether a newer app version is available.
     */
    public static interface UpdateListener {
        /**
         * Called with the result of a version check
         */
        void onVersionChecked(boolean need);
    }

    /**
     * Requests this package's details from the API without waiting. The callback either stores the
     * answer in AppPrefs or posts an EVENT_UPDATE_APP_FAILED EventMessage.
     */
    public  void checkVersion() {
        Log.d("app.debug", "checkVersionNew()");

        APIServices.getAppDetail(context.getPackageName(), new RequestCallback() {
            @Override
            public void onResponse(Object responseObj) {
                ResponseAppDetail response = (ResponseAppDetail)responseObj;
                Log.d("app.debug checkVersion", "APIServices.getAppDetail::onResponse");
                // Only the first item of a successful, non-empty response is used.
                if (response != null && !response.isHasError() && response.getItems() != null && response.getItems().size() > 0) {
                    AppDetail appDetail = response.getItems().get(0);
                    if (appDetail == null) {
                        EventMessage eventMessage = new EventMessage();
                        eventMessage.setEvent("EVENT_UPDATE_APP_FAILED");
                        eventMessage.setMessage("appDetail == null");
                        EventBus.getDefault().post(eventMessage);
                    } else {
                        Log.e("appDetail", appDetail.toString());

                        // A non-numeric app id makes parseInt throw, which is logged, and the
                        // stored id stays as it was.
                        if (!StringUtils.isEmpty(appDetail.getApp_id())) {
                            try {
                                AppPrefs.getInstance(context).setAppId(Integer.parseInt(appDetail.getApp_id()));
                            } catch (Exception e) {
                                Logger.logError(e);
                            }
                        }

                        // Each ad id is stored trimmed in AppPrefs and also copied, untrimmed,
                        // into a static field. Empty values leave both unchanged.
                        if (!StringUtils.isEmpty(appDetail.getAdmob_banner())) {
                            AppPrefs.getInstance(context).setAdsBannerId(appDetail.getAdmob_banner().trim());
                            AppPrefs.bannerId = appDetail.getAdmob_banner();
                        }

                        if (!StringUtils.isEmpty(appDetail.getAdmob_inter())) {
                            AppPrefs.getInstance(context).setInterId(appDetail.getAdmob_inter().trim());
                            AppPrefs.interstitialId = appDetail.getAdmob_inter();
                        }

                        if (!StringUtils.isEmpty(appDetail.getAdmob_native())) {
                            AppPrefs.getInstance(context).setNativeId(appDetail.getAdmob_native().trim());
                            AppPrefs.nativeId = appDetail.getAdmob_native();
                        }

                        // The album is replaced only when it differs from the stored one, ignoring
                        // case. The else branch also runs when the value is empty.
                        if (!StringUtils.isEmpty(appDetail.getWallpaper_album())
                                && !appDetail.getWallpaper_album().equalsIgnoreCase(AppPrefs.getInstance(context).getAlbumWallpapers())) {
                            AppPrefs.getInstance(context).setAlbumWallpapers(appDetail.getWallpaper_album().trim());
                            Log.d("", "New wallpaper album:::" + appDetail.getWallpaper_album());
                        } else {
                            Log.d("", "Existed wallpaper album:::" + appDetail.getWallpaper_album());
                        }

                        if (!StringUtils.isEmpty(appDetail.getDevelop_name())) {
                            AppPrefs.getInstance(context).setDeveloperId(appDetail.getDevelop_name());
                        }

                        if (!StringUtils.isEmpty(appDetail.getRingtone_album())) {
                            AppPrefs.getInstance(context).setRingtones(appDetail.getRingtone_album());
                        }

                        if (!StringUtils.isEmpty(appDetail.getMessage_vietnam())) {
                            AppPrefs.getInstance(context).setMessageUpdateVn(appDetail.getMessage_vietnam());
                        }

                        if (!StringUtils.isEmpty(appDetail.getMessage_english())) {
                            AppPrefs.getInstance(context).setMessageUpdateEn(appDetail.getMessage_english());
                        }
                        if (!StringUtils.isEmpty(appDetail.getApp_config())) {
                            AppPrefs.getInstance(context).setAppConfig(appDetail.getApp_config());
                        }
                        // Raises the stored album version only when the host's number is higher.
                        // It then sets the new-wallpaper flag and posts
                        // EVENT_UPDATE_WALLPAPER_ALBUM; an equal or lower number changes nothing.
                        if (!StringUtils.isEmpty(appDetail.getAlbum_version())) {
                            try {
                                int newAlbum = Integer.parseInt(appDetail.getAlbum_version());
                                if (newAlbum > AppPrefs.getInstance(context).getAlbumVersion()) {
                                    AppPrefs.getInstance(context).setAlbumVersion(newAlbum);
                                    AppPrefs.getInstance(context).setNewWallpaperAvailable(true);
                                    EventMessage eventMessage = new EventMessage();
                                    eventMessage.setEvent("EVENT_UPDATE_WALLPAPER_ALBUM");
                                    EventBus.getDefault().post(eventMessage);
                                }
                            } catch (Exception e) {
                                Logger.logError(e);
                            }
                        }

                        if (!StringUtils.isEmpty(appDetail.getRingtone_version())) {
                            try {
                                int newAlbum = Integer.parseInt(appDetail.getRingtone_version());
                                if (newAlbum > AppPrefs.getInstance(context).getAlbumVersion()) {
                                    AppPrefs.getInstance(context).setRingtoneVersion(newAlbum);
                                }
                                AppPrefs.getInstance(context).setRingtoneVersion(newAlbum);
                            } catch (Exception e) {
                                Logger.logError(e);
                            }
                        }

                        // The installed versionCode normally replaces this value. The stored last
                        // new version is used only when the package lookup fails.
                        int versionCode = AppPrefs.getInstance(context).getLastNewVersion();
                        try {
                            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                        } catch (PackageManager.NameNotFoundException e) {
                            Logger.logError(e);
                        }
                        Logger.log("current app version code " + versionCode);

                        String appVersionCode = appDetail.getApp_version();
                        try {
                            Integer hostVersionCode = Integer.valueOf(appVersionCode);
                            // For example, a host version of "42" with 41 installed sets the
                            // need-update flag and notifies the listener with true. "41" clears
                            // the flag, and a non-numeric value throws and leaves the flag as it
                            // was.
                            if (hostVersionCode > versionCode) {
                                // there is a new update need to update
                                AppPrefs.getInstance(context).setNeedUpdateApp(true);
                                if (updateListener != null)
                                    updateListener.onVersionChecked(true);
                            } else {
                                AppPrefs.getInstance(context).setNeedUpdateApp(false);
                                Logger.logError(tag, "checkVersion:This app version iss latest");
                            }
                        } catch (Exception e) {
                            Logger.logError(e);
                            Logger.logError(tag, "checkVersion:load app config from host does not exit current app");
                        }

                        // The replacement package is stored only when the host gives more than two
                        // characters.
                        if (!StringUtils.isEmpty(appDetail.getReplace_package())
                                && appDetail.getReplace_package().length() > 2) {
                            AppPrefs.getInstance(context).setReplacePackage(appDetail.getReplace_package().trim());
                        }

                        // These exchange ids and the app status are stored unconditionally,
                        // including when the host leaves them empty.
                        AppPrefs.getInstance(context).setExchangeAppIconId(appDetail.getExchange_app_icon_id());
                        AppPrefs.getInstance(context).setExchangeBannerId(appDetail.getExchange_banner_id());
                        AppPrefs.getInstance(context).setExchangeExitId(appDetail.getExchange_exit_id());
                        AppPrefs.getInstance(context).setExchangeLeftMenuId(appDetail.getExchange_left_menu_id());
                        AppPrefs.getInstance(context).setExchangeToolId(appDetail.getExchange_tool_id());
                        AppPrefs.getInstance(context).setAppStatus(appDetail.getApp_status());
                    }
                } else {
                    // A response with no items, or with an empty item list, gets the failure
                    // event. An empty list that is not null matches none of the three message
                    // branches, so its event has no message set.
                    Log.e("app.debug checkVersion", "api get error");
                    EventMessage eventMessage = new EventMessage();
                    eventMessage.setEvent("EVENT_UPDATE_APP_FAILED");
                    if (response == null) {
                        eventMessage.setMessage("response null");
                    } else if (response.isHasError()) {
                        eventMessage.setMessage("response has error:" + response.toString());

                    } else if (response.getItems() == null) {
                        eventMessage.setMessage("response item null: " + response.errorString());
                    }

                    EventBus.getDefault().post(eventMessage);
                }
            }
            // A failed request gives the same event name as a failed response and adds a fixed
            // message.
            @Override
            public void onFailure(String error, String[] errors) {
                Logger.logError(tag, "Load app config from host does not exit current app");
                EventMessage eventMessage = new EventMessage();
                eventMessage.setEvent("EVENT_UPDATE_APP_FAILED");
                eventMessage.setMessage("response failure");
                EventBus.getDefault().post(eventMessage);
            }
        });

        if (updateListener != null)
            updateListener.onVersionChecked(false);

    }

    /**
     * The name is compared with the job names ignoring case, so "job_upgrade" also starts a
     * version check.
     */
    @Override
    public void onDownloadCompleted(String fileName) {
        if (fileName !=null && fileName.equalsIgnoreCase(jobUpgrade)) {
            checkVersion();
        } else if (fileName != null && fileName.equalsIgnoreCase(jobLocalize)) {

        } else if (fileName != null && fileName.equalsIgnoreCase(jobHomepage)) {

        } else if (fileName != null && fileName.equalsIgnoreCase(jobAppExchange)) {

        } else if (fileName != null && fileName.equalsIgnoreCase(jobPopupAds)) {

        }
    }
}
