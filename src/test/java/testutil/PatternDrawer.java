package testutil;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws a pattern on a laid-out LockPatternView with touch events: down on the first cell's
 * centre, a move to each next one, up on the last. Cells are numbered row * 3 + column.
 */
public class PatternDrawer {
    public static void draw(View view, int... cells) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            send(view, t, action, cells[i]);
        }
        send(view, t, MotionEvent.ACTION_UP, cells[cells.length - 1]);
    }

    static void send(View view, long downTime, int action, int cell) {
        float cw = (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / 3f;
        float ch = (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / 3f;
        float x = view.getPaddingLeft() + cw * (cell % 3 + 0.5f);
        float y = view.getPaddingTop() + ch * (cell / 3 + 0.5f);
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
