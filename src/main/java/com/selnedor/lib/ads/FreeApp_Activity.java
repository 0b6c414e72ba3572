/*
 * Shows a grid of promoted apps. It reads launch flags from the intent and fills a static list of
 * AppExchangeItem from the exchange API. When the request fails or the response is unusable, the
 * list comes from a category file loaded through UpdateService, with a bundled JSON asset as the
 * last resort, and the grid adapter is rebuilt after each load. Because the list is static it
 * outlives the activity, so a later launch that finds it non-empty skips the network.
 * getExchangeFileForPackage maps the app's category to the file name used both for loading and for
 * scheduling downloads.
 */
package com.selnedor.lib.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.GridView;
import android.widget.Toast;

import com.mikhaellopez.circularimageview.AdsGridAdapter;
import com.mikhaellopez.circularimageview.AppOpener;
import com.mikhaellopez.circularimageview.FullScreenAdsExchange;
import com.mikhaellopez.circularimageview.R;
import com.selnedor.lib.Logger;
import com.selnedor.lib.api.APIServices;
import com.selnedor.lib.api.RequestCallback;
import com.selnedor.lib.api.response.ResponseAppExchange;
import com.selnedor.lib.appexchange.AppExchangeFilter;
import com.selnedor.lib.appexchange.UpdateService;
import com.selnedor.lib.model.AppExchangeItem;
import com.selnedor.lib.model.api.AppExchange;
import com.selnedor.lib.settings.AppConstants;
import com.selnedor.lib.settings.AppPrefs;
import com.selnedor.lib.util.AssetReader;

import java.util.ArrayList;
import java.util.List;

public class FreeApp_Activity extends Activity {

	/**
	 * Intent extra keys: the first three are read as int extras that default to 0, and the last is
	 * read as a string.
	 */
	public static String extraExitOnBack = "exitOnBack";
	public static String extraShowAdmob = "showAdmob";
	public static String extraShowStarappAds = "showStarappAds";
	public static String extraAppType = "BK_APPType";
	/** When set, the wallpaper screen's icon opens this grid instead of showing the icon ad. */
	public static boolean enabled = false;
	int exitOnBackFlag;
	int showAdmobFlag;
	int showStarappFlag;
	/**
	 * getStringExtra returns null when the extra is absent, so after readIntentExtras this holds
	 * null rather than keeping "-1".
	 */
	String appType = "-1";

	Context context;

	public static Intent newIntent(Context context) {
		return new Intent(context, FreeApp_Activity.class);
	}

	AdsGridAdapter adapter = null;

	GridView gridView;

	/**
	 * Static, so every instance shares it. The loaders reassign it rather than mutate it, and the
	 * grid shows a new value only after refreshAdapter runs.
	 */
	private static List<AppExchangeItem> appList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs only the intent, so it can run before the layout. Any exception is printed and the
		// flags keep their zero defaults.
		readIntentExtras();

		setContentView(R.layout.activity_ads_1_);
		// Must be set before loadAppExchange, which passes context to AppPrefs.getInstance and to
		// the file and asset loaders.
		context = this;

		loadAppExchange();

		// The list may still be empty here while the request is in flight; refreshAdapter later
		// swaps in a new adapter.
		adapter = new AdsGridAdapter(context, appList);

		gridView = findViewById(R.id.gridViewAppExchangeCollection);
		gridView.setAdapter(adapter);

		// The left header view acts as back. The right one opens the store page for this app's own
		// package.
		findViewById(R.id.nav_freeapp_rate_l).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		findViewById(R.id.nav_freeapp_rate_r).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AppOpener.openAppPage(getApplicationContext(), getPackageName());
			}
		});

	}

	public void readIntentExtras() {
		try {
			Intent intent = getIntent();
			exitOnBackFlag = intent.getIntExtra(extraExitOnBack, 0);
			showAdmobFlag = intent.getIntExtra(extraShowAdmob, 0);
			showStarappFlag = intent.getIntExtra(extraShowStarappAds, 0);
			appType = intent.getStringExtra(extraAppType);
		}
		catch (Exception e) {
			System.out.println(e);
		}

	}

	private void loadAppExchange() {

		// The network is used only when the static list is null or empty.
		if(!(appList != null && appList.size() >0)) {
			// The stored left-menu exchange id is sent with the request, and the result arrives in
			// the callbacks below.
			APIServices.getAppExchange(AppPrefs.getInstance(context).getExchangeLeftMenuId(), 10, new RequestCallback() {
				@Override
				public void onResponse(Object response) {
					handleExchangeResponse((ResponseAppExchange) response);
				}

				@Override
				public void onFailure(String errorMessage, String[] errors) {
					try {
						Toast.makeText(FreeApp_Activity.this.context, " errorMessage " + errorMessage, Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// After the toast, the local file and asset path still tries to fill the grid.
					loadAppsFromFile();
				}

				public void handleExchangeResponse(ResponseAppExchange response) {
					// A null response, an error flag or a null item list goes to the file
					// fallback. An empty but non-null list is still filtered and shown.
					if (response != null && !response.isHasError() && response.getItems() != null) {
						List<AppExchange> list = response.getItems();
						Logger.log("APIServices.getAdExchange:size" + list.size());
						List<AppExchange> filteredList = AppExchangeFilter.filter(list);
						Logger.log("APIServices.getAdExchange:size filtered" + filteredList.size());
						appList = FreeApp_Activity.toExchangeModels(filteredList);
						refreshAdapter();
					} else {
						loadAppsFromFile();
					}
				}
			});
		} else {
			// On this path gridView is not yet assigned, because onCreate reaches here before
			// findViewById. The call throws inside refreshAdapter and is caught there, and the
			// adapter set in onCreate just after shows the cached list.
			refreshAdapter();
		}
	}
	
	private void loadAppsFromFile(){
		
		Logger.log("loadAdsFromFile", "loadAdsData");
		// The file name comes from this app's package category, the same name that is used for the
		// scheduled download below.
		List<AppExchangeItem> loadedApps = UpdateService.loadAppExchange(context.getApplicationContext(),
				getExchangeFileForPackage(context.getApplicationContext().getPackageName()),
				null, null);

		// This dereferences loadedApps before the null check below, so a null result throws here.
		Logger.log("LeftMenu", "1appList = " + loadedApps.size() );
		Logger.log("getExitAppAppExchangeFileByAppPackage(activity.getApplicationContext().getPackageName())= " + getExchangeFileForPackage(context.getApplicationContext().getPackageName()) );

		try {
			// When nothing usable is on disk, the bundled asset fills in. A download of the
			// category file is then scheduled with a new Handler on the current thread and 10 *
			// 1000, which is 10000.
			if (loadedApps == null || loadedApps.size() == 0) {
				loadedApps = AssetReader.readItems(context, "app_exchange_app_icon.json");
				Logger.log("LeftMenu", "loadAppExchangeAsset appList = " + appList.size());
				UpdateService updateService = new UpdateService(context.getApplicationContext());
				updateService.scheduleDownload(new Handler(), getExchangeFileForPackage(context.getApplicationContext().getPackageName()), 10 * 1000, null);
			}
			// Only items that UpdateService.filterVisibleApps keeps are copied into fresh items.
			appList = toAdModels(UpdateService.filterVisibleApps(loadedApps, context));


		}
		catch (Exception e) {
			// On any exception appList keeps its previous value, and refreshAdapter below still
			// runs.
			Logger.logError(e);

		}

		refreshAdapter();
	}

	/**
	 * Null or empty input gives an empty list, never null. Both image and icon take the API's app
	 * image field.
	 */
	private static List<AppExchangeItem> toExchangeModels(List<AppExchange> list){
		List<AppExchangeItem> result = new ArrayList<>();
		if(list != null && list.size() >0) {
			for(AppExchange exchange : list) {
				AppExchangeItem item =new AppExchangeItem();
				item.setPackageName(exchange.getApp_packagename());
				item.setImage(exchange.getApp_image());
				item.setIcon(exchange.getApp_image());


				item.setMessageVi(exchange.getMessage_vietnam());
				item.setMessageEn(exchange.getMessage_english());
				item.setName(exchange.getApp_name());
				item.setNameVi(exchange.getApp_name_vi());


				result.add(item);
			}
		}
		return result;
	}

	/**
	 * Copies each item field by field. The icon is taken from the source's image rather than its
	 * icon, as in toExchangeModels.
	 */
	private static List<AppExchangeItem> toAdModels(List<AppExchangeItem> items){
		List<AppExchangeItem> result = new ArrayList<>();
		if(items != null && items.size() >0) {
			for(AppExchangeItem source : items) {
				AppExchangeItem item =new AppExchangeItem();
				item.setPackageName(source.getPackageName());
				item.setImage(source.getImage());
				item.setIcon(source.getImage());

				item.setMessageVi(source.getMessageVi());
				item.setMessageEn(source.getMessageEn());
				item.setName(source.getName());
				item.setNameVi(source.getNameVi());


				result.add(item);
			}
		}
		return result;
	}
	
	private void refreshAdapter(){
		try{
			// Builds a new adapter on every call instead of notifying the old one. Exceptions are
			// printed and swallowed, so the grid may stay on its previous adapter.
			adapter = new AdsGridAdapter(FreeApp_Activity.this, appList);
			gridView.setAdapter(adapter);
			gridView.setVisibility(View.VISIBLE);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	/**
	 * Category 1 and any unlisted category both give the tool file. For example, category 3 gives
	 * the ringtone file name.
	 */
	public static String getExchangeFileForPackage(String packageName) {
		String file = AppConstants.PROD_APP_EXCHANGE_TOOL_FILE_NAME;
		switch(FullScreenAdsExchange.getCategory(packageName)) {
			case 1:
				file = AppConstants.PROD_APP_EXCHANGE_TOOL_FILE_NAME;
				break;
			case 2:
				file = AppConstants.PROD_APP_EXCHANGE_WALLPAPER_FILE_NAME;
				break;
			case 3:
				file = AppConstants.PROD_APP_EXCHANGE_RINGTONE_FILE_NAME;
				break;
			case 4:
				file = AppConstants.PROD_APP_EXCHANGE_LOCKSCREEN_FILE_NAME;
				break;
			default:
				break;
		}
		return file;
	}


}
