/*
 * Robolectric test of WallpaperItemHelper saving rows and reading them back a page at a time,
 * newest first, from a freshly reset singleton.
 */
package com.telvero.db.wallpaper;

import static org.junit.Assert.assertEquals;

import com.telvero.model.WallpaperItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WallpaperItemHelperTest {
    @Before
    public void setUp() {
        testutil.Statics.reset(WallpaperItemHelper.class);
    }

    @Test
    public void savesAndPagesNewestFirstWithoutDuplicates() {
        WallpaperItemHelper helper = WallpaperItemHelper.getInstance(RuntimeEnvironment.getApplication());
        List<WallpaperItem> items = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            items.add(new WallpaperItem("a", "http://h/" + i + ".png", i * 1000L));
        }
        // Five rows, h/0 to h/4, at times 0 to 4000.
        helper.saveWallpapers(items);
        // The same image saved again (it's quoted: a value, not SQL) replaces its row.
        helper.saveWallpapers(Arrays.asList(new WallpaperItem("b", "http://h/1.png", 9000L),
                new WallpaperItem("b", "http://h/it's.png", 500L)));

        // Pages are counted by index, not by offset. After the second save h/1 is at 9000 and
        // it's.png at 500, so time order is 1, 4, 3, 2, it's, 0; pages of two give [1,4], [3,2],
        // [it's,0], then an empty page 3.
        assertEquals(Arrays.asList("http://h/1.png", "http://h/4.png"), images(helper.getAllWallpaperTimesDesc(0, 2)));
        assertEquals(Arrays.asList("http://h/3.png", "http://h/2.png"), images(helper.getAllWallpaperTimesDesc(1, 2)));
        assertEquals(Arrays.asList("http://h/it's.png", "http://h/0.png"), images(helper.getAllWallpaperTimesDesc(2, 2)));
        assertEquals(0, helper.getAllWallpaperTimesDesc(3, 2).size());
        // The replaced row also took the newer album, b.
        assertEquals("b", helper.getAllWallpaperTimesDesc(0, 1).get(0).getAlbum());
    }

    private static List<String> images(List<WallpaperItem> items) {
        List<String> images = new ArrayList<>();
        for (WallpaperItem item : items) {
            images.add(item.getImage());
        }
        return images;
    }
}
