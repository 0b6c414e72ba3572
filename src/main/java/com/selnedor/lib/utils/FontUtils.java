/*
 * Loads both typefaces from assets and swaps them by reflection into Typeface's static fields and
 * its system font map. Views that ask for the default or a sans-serif family then get them. Any
 * failure, such as a missing asset or field, is logged. Fonts are then left as they were, or
 * partly replaced if the failure comes after the static fields are set.
 */
package com.selnedor.lib.utils;

import android.content.Context;
import android.graphics.Typeface;

import com.selnedor.lib.Logger;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Makes two asset fonts the app's defaults: the regular one for the default and sans-serif
 * typefaces, the light one for the "sans-serif-light" family.
 */
public class FontUtils {
    public static void init(Context context, String lightAsset, String regularAsset) {
        try {
            Typeface light = Typeface.createFromAsset(context.getAssets(), lightAsset);
            Typeface regular = Typeface.createFromAsset(context.getAssets(), regularAsset);
            setStatic("DEFAULT", regular);
            setStatic("SANS_SERIF", regular);
            // A private map through which family names are resolved; put replaces its existing
            // entries.
            Field map = Typeface.class.getDeclaredField("sSystemFontMap");
            map.setAccessible(true);
            @SuppressWarnings("unchecked")
            Map<String, Typeface> fonts = (Map<String, Typeface>) map.get(null);
            fonts.put("sans-serif", regular);
            fonts.put("sans-serif-light", light);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private static void setStatic(String name, Typeface typeface) throws Exception {
        Field field = Typeface.class.getDeclaredField(name);
        field.setAccessible(true);
        // A null target object makes set write the static field.
        field.set(null, typeface);
    }
}
