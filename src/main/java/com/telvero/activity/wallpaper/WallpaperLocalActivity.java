/*
 * Builds in code, with no layout file, a vertical scrolling column of full-width image rows, one
 * per name returned by bundledWallpapers. Each row's image is looked up by name at run time with
 * getIdentifier. Its click handler writes that same name to AppSettings as the background path,
 * shows a confirmation and finishes the activity.
 */
package com.telvero.activity.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.telvero.util.AppSettings;
import com.telvero.view.MessageHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import neymar.jr.wallpaper.fanclub.backgrounds.barcelona.psg.lionel.messi.suares.R;

/**
 * The wallpapers bundled with the app (the "wall*" drawables). A tap makes one the lock screen's
 * background: its drawable name is stored as the background path, which the lock screen reads.
 */
public class WallpaperLocalActivity extends Activity {

    public static Intent newIntent(Context context) {
        return new Intent(context, WallpaperLocalActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        // Every row gets the same fixed height from wallpaper_row_height, and CENTER_CROP fills it
        // whatever the picture's shape.
        int height = getResources().getDimensionPixelSize(R.dimen.wallpaper_row_height);
        for (final String name : bundledWallpapers()) {
            ImageView image = new ImageView(this);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setImageResource(getResources().getIdentifier(name, "drawable", getPackageName()));
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stores the drawable's name string itself, not its numeric resource id.
                    AppSettings.getInstance(WallpaperLocalActivity.this).setBackgroundPath(name);
                    MessageHelper.showMessage(WallpaperLocalActivity.this, getString(R.string.wallpaper_set));
                    finish();
                }
            });
            list.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
    }

    /**
     * Collects names by reflection over the public fields of R.drawable, keeping every one that
     * starts with "wall"; for example, wall1, wall2 and wallpaper_bg would all be kept. getFields
     * returns fields in no particular order, so sorting makes the order alphabetical; as a string
     * sort it puts wall10 before wall2.
     */
    private static List<String> bundledWallpapers() {
        List<String> names = new ArrayList<>();
        for (Field field : R.drawable.class.getFields()) {
            if (field.getName().startsWith("wall")) {
                names.add(field.getName());
            }
        }
        Collections.sort(names);
        return names;
    }
}
