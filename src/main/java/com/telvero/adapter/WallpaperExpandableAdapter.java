/*
 * Adapts a list of WallpaperListItem groups for an expandable list. Each group maps to a text
 * header, and each WallpaperItem in its wallpapers list maps to an image row. setData swaps the
 * whole list and notifies the view. Positions double as ids, so ids are not stable across data
 * changes. Child images are fetched by URL through AQuery.
 */
package com.telvero.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.telvero.activity.wallpaper.WallpaperListItem;
import com.telvero.model.WallpaperItem;

import java.util.ArrayList;
import java.util.List;

import neymar.jr.wallpaper.fanclub.backgrounds.barcelona.psg.lionel.messi.suares.R;

/**
 * The recommended-wallpapers list: a titled group per list item, one image row per wallpaper.
 */
public class WallpaperExpandableAdapter extends BaseExpandableListAdapter {
    private final Context context;
    /**
     * Starts empty rather than null, so the count methods work before setData is called.
     */
    private List<WallpaperListItem> data = new ArrayList<>();

    public WallpaperExpandableAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list itself, so changes made to it later reach the view only after
     * another setData or notify call.
     */
    public void setData(List<WallpaperListItem> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() { return data.size(); }

    /**
     * Every group must have a non-null wallpapers list, or this call throws.
     */
    @Override
    public int getChildrenCount(int groupPosition) { return data.get(groupPosition).wallpapers.size(); }

    @Override
    public Object getGroup(int groupPosition) { return data.get(groupPosition); }

    @Override
    public WallpaperItem getChild(int groupPosition, int childPosition) {
        return data.get(groupPosition).wallpapers.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) { return groupPosition; }

    @Override
    public long getChildId(int groupPosition, int childPosition) { return childPosition; }

    @Override
    public boolean hasStableIds() { return false; }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Reuses the recycled view only if it is a TextView. Padding and text style are applied
        // again on every call.
        TextView title = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        title.setPadding(24, 24, 24, 24);
        title.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        // The header shows the group's wallpaper count through the format string; for example, a
        // group of twelve images passes 12.
        title.setText(context.getString(R.string.recommended_wallpapers, getChildrenCount(groupPosition)));
        return title;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        // Size, scaling and the divider-colour background are set only on a freshly made view. A
        // recycled ImageView keeps the ones it already has.
        if (convertView == null) {
            image.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    context.getResources().getDimensionPixelSize(R.dimen.wallpaper_row_height)));
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setBackgroundResource(R.color.divider);
        }
        // AQuery loads the item's image URL into the view with both its memory and file caches
        // enabled.
        new AQuery(context).id(image).image(getChild(groupPosition, childPosition).getImage(), true, true);
        return image;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) { return false; }
}
