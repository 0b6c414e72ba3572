/*
 * Checks the JSON models AppItem, CategoryItem and VideoItem. parse fills each one from its own
 * keys plus base keys such as name, status, shortDes and packageName. load on an object lacking
 * keys leaves strings empty and the rating NaN. parse's result is cast, while load already returns
 * the concrete type.
 */
package com.selnedor.lib.model.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CategoryItemsTest {

    @Test
    public void appItemReadsItsKeysAndTheBaseKeys() throws Exception {
        // The cast is needed because parse is declared with a wider return type than AppItem.
        AppItem item = (AppItem) new AppItem().parse(new JSONObject(
                "{\"packageName\":\"a.b\",\"name\":\"A\",\"status\":\"active\",\"shortDes\":\"s\",\"largeThumb\":\"t.png\",\"currentRating\":4.5}"));
        assertEquals("a.b", item.getPackageName());
        assertEquals("A", item.getName());
        assertEquals("active", item.getStatus());
        assertEquals("s", item.getShortDes());
        assertEquals("t.png", item.getLargeThumb());
        // A tolerance of zero works because 4.5 is exact in a double.
        assertEquals(4.5, item.currentRating, 0);
    }

    @Test
    public void absentKeysReadAsEmpty() throws Exception {
        AppItem app = new AppItem().load(new JSONObject("{}"));
        assertEquals("", app.getShortDes());
        assertEquals("", app.getPackageName());
        // An absent rating reads as NaN, so it must be tested with Double.isNaN; comparing it to 0
        // would not match.
        assertTrue(Double.isNaN(app.currentRating));
        CategoryItem category = new CategoryItem().load(new JSONObject("{}"));
        assertEquals("", category.getCategoryName());
        assertEquals("", category.getThumbList());
        // Only shortDes is present; it is still read while the missing category name comes back
        // empty.
        VideoItem video = new VideoItem().load(new JSONObject("{\"shortDes\":\"d\"}"));
        assertEquals("", video.getCategoryName());
        assertEquals("d", video.getShortDes());
    }

    @Test
    public void categoryAndVideoReadTheirKeys() throws Exception {
        CategoryItem category = (CategoryItem) new CategoryItem().parse(new JSONObject(
                "{\"categoryName\":\"Tools\",\"shortDes\":\"x\",\"thumbList\":\"l\",\"image\":\"i.png\"}"));
        assertEquals("Tools", category.getCategoryName());
        assertEquals("l", category.getThumbList());
        assertEquals("i.png", category.getImage());
        VideoItem video = (VideoItem) new VideoItem().parse(new JSONObject(
                "{\"categoryName\":\"Clips\",\"videoUrl\":\"v\",\"packageName\":\"p.q\"}"));
        assertEquals("Clips", video.getCategoryName());
        assertEquals("v", video.videoUrl);
        assertEquals("p.q", video.getPackageName());
    }
}
