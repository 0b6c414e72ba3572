package com.telvero.activity.wallpaper;

import com.telvero.model.WallpaperItem;

import java.util.List;

/**
 * One group of the recommended-wallpapers list.
 */
public class WallpaperListItem {
    /**
     * The adapter takes this list's size as the group's child count, so the list must not be null.
     */
    public List<WallpaperItem> wallpapers;
}
