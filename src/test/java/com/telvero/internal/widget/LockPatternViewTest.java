package com.telvero.internal.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.telvero.internal.Point;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testutil.PatternDrawer;

@RunWith(RobolectricTestRunner.class)
public class LockPatternViewTest {
    LockPatternView view;
    List<Point> detected;
    int starts, cleared;

    @Before
    public void setUp() {
        view = new LockPatternView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);
        view.setOnPatternListener(new LockPatternView.OnPatternListener() {
            public void onPatternStart() { starts++; }
            public void onPatternCleared() { cleared++; }
            public void onPatternCellAdded(List<Point> pattern) { }
            public void onPatternDetected(List<Point> pattern) { detected = pattern; }
        });
    }

    static String cells(List<Point> pattern) {
        StringBuilder s = new StringBuilder();
        for (Point p : pattern) s.append(p.row * 3 + p.column);
        return s.toString();
    }

    @Test
    public void touchPathAcrossCellsIsDetectedAndKeptInPracticeMode() {
        view.setPracticeMode(true);
        // 0 -> 2 jumps over 1, which is added on the way
        PatternDrawer.draw(view, 0, 2, 4, 6);
        assertEquals(1, starts);
        assertEquals("01246", cells(detected));
        assertTrue(view.hasPattern());
        view.clearPattern();
        assertFalse(view.hasPattern());
        assertEquals(1, cleared);
    }

    @Test
    public void withoutPracticeModeThePatternClearsAfterDetection() {
        PatternDrawer.draw(view, 4, 5, 8);
        assertEquals("458", cells(detected));
        assertFalse(view.hasPattern());
    }

    @Test
    public void touchOutsideTheDotsStartsNothing() {
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 100, 50, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 100, 50, 0));
        assertEquals(0, starts);
        assertNull(detected);
    }

    @Test
    public void hashIsStableAndTellsPatternsApart() {
        List<Point> a = Arrays.asList(new Point(0, 0), new Point(1, 1), new Point(2, 2));
        List<Point> same = Arrays.asList(new Point(0, 0), new Point(1, 1), new Point(2, 2));
        List<Point> reversed = Arrays.asList(new Point(2, 2), new Point(1, 1), new Point(0, 0));
        assertEquals(PatternHasher.patternToHash(a), PatternHasher.patternToHash(same));
        assertNotEquals(PatternHasher.patternToHash(a), PatternHasher.patternToHash(reversed));
        assertNull(PatternHasher.patternToHash(null));
        assertNull(PatternHasher.patternToHash(new ArrayList<Point>()));
    }
}
