/*
 * Tests GifLoadingDialog shown as a dialog fragment in a Robolectric activity. It covers the
 * default image and its panel colour, the panel colour following an image set before or while the
 * dialog is shown, and new views after dismissal and a second showing. The show helper idles the
 * main looper so the fragment transaction runs before the dialog is inspected.
 */
package com.g.gifdialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifLoadingDialogTest {

    /** The placeholder's background colour, around its disc. */
    private static final int DEFAULT_PANEL = 0xFFE3F2FD;
    /**
     * A platform drawable, used as any image other than the default one.
     */
    private static final int OTHER_GIF = android.R.drawable.star_big_on;

    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    /**
     * Showing posts a fragment transaction to the main looper; idling runs it, so getDialog
     * returns the shown dialog.
     */
    private Dialog show(GifLoadingDialog gif) {
        gif.show(activity.getSupportFragmentManager(), "gif");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gif.getDialog().isShowing());
        return gif.getDialog();
    }

    /**
     * The panel is the mBackground view's GradientDrawable background, and its colour is read as
     * the default colour of its ColorStateList.
     */
    private static int panelColor(Dialog dialog) {
        GradientDrawable panel = (GradientDrawable) dialog.findViewById(R.id.mBackground).getBackground();
        return panel.getColor().getDefaultColor();
    }

    @Test
    public void showsDefaultGifOnPanelOfItsColour() {
        Dialog dialog = show(new GifLoadingDialog());

        ImageView gifView = (ImageView) dialog.findViewById(R.id.gifImageView);
        // The pixel at (0, 0) is the image's corner, outside the disc, so it should equal the
        // panel colour.
        assertEquals(DEFAULT_PANEL, ((BitmapDrawable) gifView.getDrawable()).getBitmap().getPixel(0, 0));
        assertEquals(DEFAULT_PANEL, panelColor(dialog));
    }

    @Test
    public void gifSetBeforeOrWhileShowingColoursThePanel() {
        // The expected colour is worked out from the decoded resource bitmap, the same way the
        // dialog must work it out.
        int otherPanel = ColorExtractor.extract(BitmapFactory.decodeResource(activity.getResources(), OTHER_GIF));
        GifLoadingDialog gif = new GifLoadingDialog();
        gif.setGifResource(OTHER_GIF);
        Dialog dialog = show(gif);
        assertEquals(otherPanel, panelColor(dialog));

        // Changing the image while the dialog is shown recolours the panel that is already on
        // screen.
        gif.setGifResource(R.drawable.loading_default);
        assertEquals(DEFAULT_PANEL, panelColor(dialog));
    }

    @Test
    public void dismissAndShowAgainBuildsAfresh() {
        GifLoadingDialog gif = new GifLoadingDialog();
        Dialog first = show(gif);
        gif.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        // A second show must build a new Dialog and new views, with the panel back at the default
        // colour.
        Dialog second = show(gif);
        assertNotSame(first, second);
        assertNotSame(first.findViewById(R.id.mBackground), second.findViewById(R.id.mBackground));
        assertEquals(DEFAULT_PANEL, panelColor(second));
    }
}
