package com.telvero.view.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A list whose rows can be swiped sideways to dismiss them. A row follows the finger once the
 * move is mostly sideways and in an allowed direction; let go past a third of the list's width,
 * it is dismissed through the {@link OnDismissCallback} with its position, else it springs back.
 * While a row is touched the list claims sideways scrolling, so a parent pager leaves the swipe
 * to it.
 */
public class EnhancedListView extends ListView {

    public interface OnDismissCallback {
        /** The callback removes the row from the adapter; what it returns is not used by this list. */
        Undoable onDismiss(EnhancedListView listView, int position);
    }

    /** A dismissal that could be taken back. This list offers no undo. */
    public static abstract class Undoable {
    }

    public enum SwipeDirection { BOTH, START, END }

    private OnDismissCallback dismissCallback;
    private SwipeDirection swipeDirection = SwipeDirection.BOTH;
    private boolean swipeEnabled;
    private final int touchSlop;
    private float downX, downY;
    private int downPosition = INVALID_POSITION;
    private View downView;
    private boolean swiping;

    public EnhancedListView(Context context) {
        this(context, null);
    }

    public EnhancedListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public EnhancedListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDismissCallback(OnDismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    public void setSwipeDirection(SwipeDirection swipeDirection) {
        this.swipeDirection = swipeDirection;
    }

    public void enableSwipeToDismiss() {
        swipeEnabled = true;
    }

    /**
     * Without both the flag and a callback, the view acts as a plain ListView.
     */
    private boolean canSwipe() {
        return swipeEnabled && dismissCallback != null;
    }

    /** Whether a finger move of dx pixels goes in an allowed direction. */
    private boolean allowed(float dx) {
        if (swipeDirection == SwipeDirection.BOTH) {
            return dx != 0;
        }
        // In right-to-left layouts the end is on the left, so a negative dx moves toward it.
        boolean towardEnd = getLayoutDirection() == LAYOUT_DIRECTION_RTL ? dx < 0 : dx > 0;
        // START accepts any nonzero move that does not go toward the end.
        return swipeDirection == SwipeDirection.END ? towardEnd : dx != 0 && !towardEnd;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // Scrolling content in a direction means the finger moves the opposite way, hence
        // -direction. The claim holds only while a row is touched.
        return (canSwipe() && downView != null && allowed(-direction)) || super.canScrollHorizontally(direction);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canSwipe()) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                // INVALID_POSITION when the finger lands on no row, and then the gesture is left
                // to the list.
                downPosition = pointToPosition((int) downX, (int) downY);
                // Children hold only the visible rows, so the child index is the position minus
                // the first visible position.
                downView = downPosition == INVALID_POSITION ? null : getChildAt(downPosition - getFirstVisiblePosition());
                break;
            case MotionEvent.ACTION_MOVE:
                if (downView == null) {
                    break;
                }
                float dx = ev.getX() - downX;
                // The slop has to be passed with vertical drift under half the sideways move: 40
                // px sideways allows less than 20 px down.
                if (!swiping && Math.abs(dx) > touchSlop && Math.abs(ev.getY() - downY) < Math.abs(dx) / 2 && allowed(dx)) {
                    swiping = true;
                    // Without this, a parent such as a pager could take over the gesture
                    // mid-swipe.
                    requestDisallowInterceptTouchEvent(true);
                    // The list itself neither scrolls nor clicks the row once the swipe starts.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    // If the finger comes back past the start, the row is held at 0 instead of
                    // moving the disallowed way.
                    float shift = allowed(dx) ? dx : 0;
                    downView.setTranslationX(shift);
                    // The row fades in a straight line with distance: shifted half the list's
                    // width, its alpha is 0.5.
                    downView.setAlpha(Math.max(0f, 1f - Math.abs(shift) / getWidth()));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                View view = downView;
                // Cleared first so canScrollHorizontally stops claiming the gesture once the
                // finger lifts.
                downView = null;
                if (swiping) {
                    swiping = false;
                    float moved = ev.getX() - downX;
                    // The row is reset before the callback, so a recycled view is not left shifted
                    // or faded for another row.
                    view.setTranslationX(0);
                    view.setAlpha(1f);
                    // A cancel never dismisses. On a 1080 px list the finger must end more than
                    // 360 px away in an allowed direction.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && allowed(moved)
                            && Math.abs(moved) > getWidth() / 3f) {
                        dismissCallback.onDismiss(this, downPosition);
                    }
                    // Consuming the event keeps the list from treating the release as a click on
                    // the row.
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
