package com.telvero.model;

/**
 * One wallpaper of an album: the image's URL on the app's server and the time it was published
 * (milliseconds), by which the list is ordered newest first.
 */
public class WallpaperItem {
    /**
     * Package-private, so classes in this package may read the fields without the getters.
     */
    String album;
    String image;
    long time;

    public WallpaperItem(String album, String image, long time) {
        this.album = album;
        this.image = image;
        this.time = time;
    }

    public String getAlbum() { return album; }

    public String getImage() { return image; }

    public long getTime() { return time; }

    @Override
    public String toString() {
        return "WallpaperItem{album=" + album + ", image=" + image + ", time=" + time + "}";
    }
}
