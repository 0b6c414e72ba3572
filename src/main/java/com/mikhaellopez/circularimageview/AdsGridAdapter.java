/*
 * A list adapter that fills grid cells from the item list, reusing the cells the grid recycles.
 * The listener given at construction receives only failures to open a store page. The two-argument
 * constructor leaves it null, so those failures are then dropped without notice.
 */
package com.mikhaellopez.circularimageview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.selnedor.lib.model.AppExchangeItem;

import java.util.List;

/**
 * The promoted-apps grid: each cell shows the app's icon and name, and a tap opens its store page.
 * A failure to open it goes to the full-screen listener, when there is one.
 */
public class AdsGridAdapter extends BaseAdapter {
    Context context;
    List<AppExchangeItem> items;
    FullScreenAdsExchange.FullScreenAdsListener listener;

    public AdsGridAdapter(Context context, List<AppExchangeItem> items) {
        this(context, items, null);
    }

    public AdsGridAdapter(Context context, List<AppExchangeItem> items, FullScreenAdsExchange.FullScreenAdsListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows no cells instead of failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public AppExchangeItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, and the adapter does not report stable ids.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Inflates only when no recycled view is offered; for a recycled cell, the name and click
        // listener are replaced below for the new position.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_ads_grid, parent, false);
        }
        final AppExchangeItem item = getItem(position);
        ((TextView) view.findViewById(R.id.textViewAppName)).setText(item.getName());
        // Skips the load for a null or empty address. Otherwise AQuery fetches the icon in the
        // background, with its memory and file caches on.
        if (item.getImage() != null && item.getImage().length() > 0) {
            new AQuery(view).id(R.id.imageViewAppIcon).image(item.getImage(), true, true);
        }
        // A new listener on each bind captures this position's item, so a recycled cell opens the
        // right app.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from starting the store activity is caught, so a tap never crashes
                // the grid; for example, none is found when no app handles market links.
                try {
                    AppOpener.openAppPage(context, item.getPackageName());
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onError(e.toString());
                    }
                }
            }
        });
        return view;
    }
}
