package com.telvero.view.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EnhancedListViewTest {
    final List<Integer> dismissed = new ArrayList<>();

    /** The list as the lock screen holds it: on the second page of a pager, whose first page a right swipe shows. */
    @Test
    public void sidewaysSwipePastThresholdDismissesThatRowAndLeavesThePager() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final View[] pages = {new View(activity), new EnhancedListView(activity)};
        EnhancedListView list = (EnhancedListView) pages[1];
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"a", "b", "c"}));
        list.setDismissCallback(new EnhancedListView.OnDismissCallback() {
            @Override
            public EnhancedListView.Undoable onDismiss(EnhancedListView listView, int position) {
                dismissed.add(position);
                return null;
            }
        });
        list.setSwipeDirection(EnhancedListView.SwipeDirection.BOTH);
        list.enableSwipeToDismiss();
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            public int getCount() { return 2; }
            public boolean isViewFromObject(View view, Object object) { return view == object; }
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages[position]);
                return pages[position];
            }
        });
        activity.setContentView(pager);
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(1);
        float y = pager.getTop() + (row.getTop() + row.getBottom()) / 2f;

        swipe(pager, y, 60);
        assertEquals(0, dismissed.size());
        swipe(pager, y, 200);
        assertEquals(1, dismissed.size());
        assertEquals(1, (int) dismissed.get(0));
        assertEquals(1, pager.getCurrentItem());
    }

    void swipe(View target, float y, float distance) {
        long t = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 60, y, 0));
        for (int i = 1; i <= 4; i++) {
            target.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 60 + distance * i / 4, y, 0));
        }
        target.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 60 + distance, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
