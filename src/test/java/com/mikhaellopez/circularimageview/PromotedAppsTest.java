/*
 * Tests the promoted-app features against a local web server rule: the free-apps screen, the rate
 * dialog, the exit dialog, the full-screen grid and the icon ad. setUp resets singletons and the
 * static list caches each feature keeps, so every test fetches its lists afresh. Tests also clear
 * a cache between steps to force the next source. Lists are served as JSON from paths named by the
 * ids stored in AppPrefs, and a list holding the app's own package shows one fewer item. A store
 * opening is checked through the data URI of the next started activity.
 */
package com.mikhaellopez.circularimageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selnedor.lib.PreferenceStore;
import com.selnedor.lib.ads.FreeApp_Activity;
import com.selnedor.lib.appexchange.AppRegistry;
import com.selnedor.lib.settings.AppPrefs;
import com.selnedor.lib.util.UrlUtils;
import com.selnedor.lib.view.rate.RateAppDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import testutil.ServerRule;
import testutil.Statics;
import testutil.Wait;

@RunWith(RobolectricTestRunner.class)
public class PromotedAppsTest {
    /**
     * Serves files put under a path; the code under test fetches them over HTTP.
     */
    @Rule
    public ServerRule web = new ServerRule();
    Application app;
    AppPrefs prefs;
    String pkg;
    Activity activity;

    /**
     * Writes a static field by reflection, even a private one. setUp and the tests use it to drop
     * cached lists.
     */
    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @Before
    public void setUp() throws Exception {
        // Clears these singletons so prefs written by one test do not carry into the next.
        Statics.reset(AppPrefs.class, PreferenceStore.class);
        setStatic(ExitAppDialog.class, "cachedAds", null);
        setStatic(FullScreenAdsExchange.class, "cachedAds", null);
        setStatic(AppIconAd.class, "cachedAds", null);
        setStatic(FreeApp_Activity.class, "appList", new ArrayList<>());
        app = RuntimeEnvironment.getApplication();
        prefs = AppPrefs.getInstance(app);
        pkg = app.getPackageName();
        AppRegistry.init(app);
        // A plain activity to host dialogs; its isFinishing shows whether a dialog closed it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A promoted-app list of the API, one record a package. */
    String list(String... packages) {
        StringBuilder json = new StringBuilder("[");
        for (String p : packages) {
            // Once the builder holds more than the opening bracket, a record is already written,
            // so a comma goes first. Each record uses the package as its name and points its icon
            // at the test server.
            json.append(json.length() > 1 ? "," : "").append("{\"app_packagename\":\"").append(p).append("\",\"app_name\":\"")
                    .append(p).append("\",\"app_image\":\"http://").append(web.server.host()).append("/icons/none.png\"}");
        }
        return json.append("]").toString();
    }

    String started() {
        // Each call takes the next started intent off the shadow's queue.
        return shadowOf(app).getNextStartedActivity().getDataString();
    }

    static int count(GridView grid) {
        // Gives -1 while no adapter is set, which tells a grid still loading from an empty one.
        return grid.getAdapter() == null ? -1 : grid.getAdapter().getCount();
    }

    @Test
    public void freeAppsComeFromTheApiElseTheDownloadedFileElseTheAsset() throws Exception {
        // Two records come from the API, but the app's own package is left out, so the grid shows
        // one.
        prefs.setExchangeLeftMenuId("left");
        web.put("lists/left.json", list("com.example.one", pkg));
        FreeApp_Activity screen = Robolectric.buildActivity(FreeApp_Activity.class).setup().get();
        GridView grid = screen.findViewById(R.id.gridViewAppExchangeCollection);
        Wait.until(() -> count(grid) == 1);
        screen.findViewById(R.id.nav_freeapp_rate_r).performClick();
        assertEquals("market://details?id=" + pkg, started());

        // With the cache and the API list gone, the screen reads the file named after the exchange
        // URL, which holds two active entries.
        setStatic(FreeApp_Activity.class, "appList", new ArrayList<>());
        web.remove("lists/left.json");
        File file = new File(app.getFilesDir(), UrlUtils.getFileName(new URL(FreeApp_Activity.getExchangeFileForPackage(pkg))));
        Files.write(file.toPath(), ("{\"AppExchange\":{\"values\":{\"a\":{\"packageName\":\"com.example.a\",\"status\":\"active\"},"
                + "\"b\":{\"packageName\":\"com.example.b\",\"status\":\"active\"}}}}").getBytes("UTF-8"));
        GridView fromFile = Robolectric.buildActivity(FreeApp_Activity.class).setup().get().findViewById(R.id.gridViewAppExchangeCollection);
        Wait.until(() -> count(fromFile) == 2);

        // With neither the API list nor the file, the bundled asset supplies three apps.
        setStatic(FreeApp_Activity.class, "appList", new ArrayList<>());
        file.delete();
        GridView fromAsset = Robolectric.buildActivity(FreeApp_Activity.class).setup().get().findViewById(R.id.gridViewAppExchangeCollection);
        Wait.until(() -> count(fromAsset) == 3);
    }

    /**
     * Shows a new rate dialog, sets the stars and presses OK.
     */
    RateAppDialog rate(float stars) {
        RateAppDialog dialog = RateAppDialog.create(activity);
        dialog.show();
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(stars);
        dialog.findViewById(R.id.btnOk).performClick();
        return dialog;
    }

    @Test
    public void rateOpensTheStoreAtFourStarsOrMoreElseTheLowRatingDialog() {
        // Five stars open the store page and turn off the rate prompt.
        rate(5);
        assertEquals("market://details?id=" + pkg, started());
        assertFalse(prefs.getShowRateApp());

        // The flag is set true first, so the check after two stars does not see the value left by
        // the five-star step. Two stars show the low-rating alert, start nothing and leave the
        // prompt on.
        prefs.setShowRateApp(true);
        rate(2);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(prefs.getShowRateApp());
    }

    /**
     * Sends a full back key press, down and then up.
     */
    static void back(Dialog dialog) {
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    void regularUser(boolean regular) {
        // As the two exit-dialog tests show, six used days make a regular user and two do not.
        // Last use is stamped with today's date in yyyyMMdd form.
        prefs.setDateUsed(regular ? 6 : 2);
        prefs.setLastUseYyyymmdd(new SimpleDateFormat("yyyyMMdd").format(new Date()));
    }

    @Test
    public void exitDialogExitsOnASecondBackOrOk() throws Exception {
        regularUser(true);
        prefs.setExchangeExitId("exit");
        web.put("lists/exit.json", list("com.example.one", "com.example.two", pkg));
        ExitAppDialog.show(activity, null, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = dialog.findViewById(R.id.grid);
        // Three records, less the app's own package, leave two.
        Wait.until(() -> count(grid) == 2);
        // Wide enough that app names and buttons do not break inside words.
        assertTrue(dialog.getWindow().getDecorView().getWidth() >= 0.9 * app.getResources().getDisplayMetrics().widthPixels);
        // The first back leaves the activity running; the second finishes it.
        back(dialog);
        assertFalse(activity.isFinishing());
        back(dialog);
        assertTrue(activity.isFinishing());

        // A fresh activity, since the first one is finishing; pressing OK finishes this one too.
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        ExitAppDialog.show(other, null, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confim_oke).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void exitDialogShowsTheGridOnlyToRegularUsersOnline() {
        // A user with too few used days gets no grid.
        regularUser(false);
        ExitAppDialog.show(activity, null, null);
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.grid).getVisibility());

        regularUser(true);
        // A null active network puts the device offline, which hides both the grid and the
        // more-apps button, even for a regular user.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ExitAppDialog.show(activity, null, null);
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.grid).getVisibility());
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confim_moreapp).getVisibility());
    }

    @Test
    public void fullScreenGridShowsTheAppsAndCallsItsListener() throws Exception {
        prefs.setExchangeToolId("tool");
        web.put("lists/tool.json", list("com.example.one", "com.example.two"));
        final List<String> calls = new ArrayList<>();
        FullScreenAdsExchange ads = new FullScreenAdsExchange();
        ads.setListener(new FullScreenAdsExchange.FullScreenAdsListener() {
            public void onShown() { calls.add("shown"); }
            public void onError(String errorMessage) { calls.add("error"); }
            public void onDismissed() { calls.add("dismissed"); }
        });
        ads.show(activity, "Free apps");
        // onShown fires during show, before the list has arrived.
        assertEquals(Arrays.asList("shown"), calls);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Free apps", ((TextView) dialog.findViewById(R.id.ExitTitle)).getText().toString());
        GridView grid = dialog.findViewById(R.id.gridTop);
        Wait.until(() -> count(grid) == 2);
        String first = ((AdsGridAdapter) grid.getAdapter()).getItem(0).getPackageName();
        // Clicking a row's view opens the store page of the adapter's first item.
        grid.getAdapter().getView(0, null, grid).performClick();
        assertEquals("market://details?id=" + first, started());
        // OK closes the dialog and reports the dismissal to the listener.
        dialog.findViewById(R.id.dialog_confim_oke).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(calls.contains("dismissed"));

        // no list from the API: the bundled asset
        setStatic(FullScreenAdsExchange.class, "cachedAds", null);
        // With the cache cleared and no list served, the next show takes three apps from the
        // bundled asset.
        web.remove("lists/tool.json");
        new FullScreenAdsExchange().show(activity, null);
        GridView fromAsset = ShadowDialog.getLatestDialog().findViewById(R.id.gridTop);
        Wait.until(() -> count(fromAsset) == 3);
    }

    @Test
    public void iconAdShowsOneAppAndOpensItsPageElseTheMoreAppsPage() throws Exception {
        prefs.setExchangeAppIconId("icon");
        web.put("lists/icon.json", list("com.example.icon", pkg));
        // The icon URL in each record is served a real PNG, so the image decodes and appears.
        Files.copy(new File("src/main/res/drawable/rate_5_star.png").toPath(), web.file("icons/none.png").toPath());
        ImageView icon = new ImageView(activity);
        new AppIconAd().init(activity, new Handler(Looper.getMainLooper()), icon);
        Wait.until(() -> icon.getDrawable() != null);
        icon.performClick();
        assertEquals("market://details?id=com.example.icon", started());

        // With the cache cleared and an unparsable list, the ad shows a toast. A click then opens
        // the store search for the developer name, with its space percent-encoded.
        setStatic(AppIconAd.class, "cachedAds", null);
        web.put("lists/icon.json", "not json");
        prefs.setDeveloperId("Example Dev");
        ImageView none = new ImageView(activity);
        new AppIconAd().init(activity, new Handler(Looper.getMainLooper()), none);
        Wait.until(() -> ShadowToast.getLatestToast() != null);
        none.performClick();
        assertEquals("market://search?q=pub:Example%20Dev", started());
    }
}
