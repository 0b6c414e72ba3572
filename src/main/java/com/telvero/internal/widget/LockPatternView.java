/*
 * Holds one pattern as an ordered list of cells plus a 3x3 flag grid of taken cells. Only addCell
 * and clearPattern change them, and each keeps the two in step. Touch positions go through cellAt,
 * which finds the grid cell and then checks the distance to its centre, into addCellAt, which adds
 * a jumped-over middle cell before the target. Listeners get copies of the list, and onDraw paints
 * from the same state.
 */
package com.telvero.internal.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.telvero.internal.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots on which a pattern is drawn by touch. A touch that starts on a dot starts a
 * pattern, each dot the finger passes is added once (a dot jumped over in a straight line is added
 * on the way), and lifting the finger hands the pattern to the listener. In practice mode the
 * pattern stays shown until clearPattern; otherwise the view clears it once the listener is told.
 */
public class LockPatternView extends View {

    /**
     * On a touch that lands on a dot, start comes first, then one cell-added call per new cell,
     * then detected on lift. Cleared fires only when a non-empty pattern is cleared.
     */
    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Point> pattern);

        void onPatternDetected(List<Point> pattern);
    }

    /** Share of a cell's size around its centre that catches the finger. */
    private static final float HIT_FACTOR = 0.35f;

    private final List<Point> pattern = new ArrayList<Point>();
    private final boolean[][] selected = new boolean[3][3];
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener listener;
    private boolean practiceMode;
    private boolean inProgress;
    /**
     * Last touch position; onDraw uses it for the trailing line from the last cell to the finger.
     */
    private float touchX, touchY;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        pathPaint.setColor(0xCC4FC3F7);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setPracticeMode(boolean practiceMode) {
        this.practiceMode = practiceMode;
    }

    public boolean hasPattern() {
        return !pattern.isEmpty();
    }

    /**
     * The listener is told only when something was cleared, so clearing an empty view is silent.
     */
    public void clearPattern() {
        boolean had = hasPattern();
        pattern.clear();
        selected[0] = new boolean[3];
        selected[1] = new boolean[3];
        selected[2] = new boolean[3];
        inProgress = false;
        invalidate();
        if (had && listener != null) {
            listener.onPatternCleared();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Prefers a 280dp square and takes the smaller resolved side. At density 2 the preference
        // is 560 px, so an exact width of 500 with an at-most height of 800 gives a 500 px square.
        int preferred = (int) (280 * getResources().getDisplayMetrics().density);
        int size = Math.min(resolveSize(preferred, widthMeasureSpec), resolveSize(preferred, heightMeasureSpec));
        setMeasuredDimension(size, size);
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        return getPaddingLeft() + cellWidth() * (column + 0.5f);
    }

    private float centerY(int row) {
        return getPaddingTop() + cellHeight() * (row + 0.5f);
    }

    /** The cell whose hit area holds (x, y), or null. */
    private Point cellAt(float x, float y) {
        // Uses floor rather than a cast, so a point left of or above the padding gives -1 and is
        // rejected. For example, -0.4 floors to -1, whereas a cast would give column 0.
        int column = (int) Math.floor((x - getPaddingLeft()) / cellWidth());
        int row = (int) Math.floor((y - getPaddingTop()) / cellHeight());
        if (row < 0 || row > 2 || column < 0 || column > 2) {
            return null;
        }
        // The reach comes from the smaller cell side. With 100 px cells the finger must be within
        // 35 px of a dot's centre, so the gaps between dots select nothing.
        float reach = Math.min(cellWidth(), cellHeight()) * HIT_FACTOR;
        if (Math.hypot(x - centerX(column), y - centerY(row)) > reach) {
            return null;
        }
        return new Point(row, column);
    }

    /** Adds the cell at (x, y) when it is new, after the cell jumped over on the way to it. */
    private void addCellAt(float x, float y) {
        Point cell = cellAt(x, y);
        if (cell == null || selected[cell.row][cell.column]) {
            return;
        }
        if (!pattern.isEmpty()) {
            Point last = pattern.get(pattern.size() - 1);
            int dr = cell.row - last.row;
            int dc = cell.column - last.column;
            // Even steps on both axes mean a straight or diagonal jump over exactly one cell. From
            // (0,0) to (2,2) the middle is (1,1), and from (0,0) to (0,2) it is (0,1). A move from
            // (0,0) to (2,1) has an odd column step and adds no middle cell.
            if (dr % 2 == 0 && dc % 2 == 0) {
                Point middle = new Point(last.row + dr / 2, last.column + dc / 2);
                if (!selected[middle.row][middle.column]) {
                    addCell(middle);
                }
            }
        }
        addCell(cell);
    }

    private void addCell(Point cell) {
        selected[cell.row][cell.column] = true;
        pattern.add(cell);
        if (listener != null) {
            // A copy, so the listener may keep it while the view goes on changing or clears its
            // own list.
            listener.onPatternCellAdded(new ArrayList<Point>(pattern));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each new touch starts from an empty pattern, even a touch that misses every dot.
                clearPattern();
                if (cellAt(touchX, touchY) != null) {
                    inProgress = true;
                    // keeps a pager around the view from taking the drag as a page swipe
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    if (listener != null) {
                        listener.onPatternStart();
                    }
                    addCellAt(touchX, touchY);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (inProgress) {
                    // Replays the positions batched into this move event in order, so a fast swipe
                    // does not skip the cells it crossed.
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
                    }
                    addCellAt(touchX, touchY);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (inProgress) {
                    addCellAt(touchX, touchY);
                    inProgress = false;
                    if (listener != null) {
                        listener.onPatternDetected(new ArrayList<Point>(pattern));
                    }
                    if (!practiceMode) {
                        clearPattern();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture drops the pattern without reporting it as detected.
                clearPattern();
                break;
            default:
                break;
        }
        // Every event is consumed while the view is enabled, including a down that misses the
        // dots, so the rest of the gesture still arrives.
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Stroke widths scale with the cell. With 100 px cells the path is 6 px wide and the rings
        // 3 px.
        float cell = Math.min(cellWidth(), cellHeight());
        pathPaint.setStrokeWidth(cell * 0.06f);
        ringPaint.setStrokeWidth(cell * 0.03f);
        for (int i = 1; i < pattern.size(); i++) {
            Point a = pattern.get(i - 1);
            Point b = pattern.get(i);
            canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), pathPaint);
        }
        if (inProgress && !pattern.isEmpty()) {
            Point last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.column), centerY(last.row), touchX, touchY, pathPaint);
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                boolean on = selected[row][column];
                dotPaint.setColor(on ? 0xFF4FC3F7 : Color.WHITE);
                ringPaint.setColor(on ? 0xFF4FC3F7 : 0x66FFFFFF);
                // Selected dots are drawn larger (0.12 of a cell against 0.08), and every ring
                // marks the hit radius that cellAt uses.
                canvas.drawCircle(centerX(column), centerY(row), cell * (on ? 0.12f : 0.08f), dotPaint);
                canvas.drawCircle(centerX(column), centerY(row), cell * HIT_FACTOR, ringPaint);
            }
        }
    }
}
