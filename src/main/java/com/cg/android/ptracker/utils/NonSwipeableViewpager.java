package com.cg.android.ptracker.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.cg.android.ptracker.AppConstants;

/**
 * The default direction is none, so all swiping is blocked until setAllowedSwipeDirection is
 * called.
 */
public class NonSwipeableViewpager extends ViewPager {
    private static final String TAG = NonSwipeableViewpager.class.getSimpleName();
    private AppConstants.SwipeDirection direction = AppConstants.SwipeDirection.none;
    private float initialXValue;

    public NonSwipeableViewpager(Context context) {
        super(context);
    }

    public NonSwipeableViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false means the pager doesn't intercept, so its children still get the touch.
        if (this.IsSwipeAllowed(ev)) {
            return super.onInterceptTouchEvent(ev);
        }

        // Swipe not allowed in this direction
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.IsSwipeAllowed(event)) {
            try {
                // Only a single pointer with id 0 drags the pager. Any other touch is turned into
                // ACTION_CANCEL (changing the event object) so the drag in progress ends.
                if (event.getPointerCount() == 1 && event.getPointerId(0) == 0) {
                    // Single first pointer: pass the event through unchanged
                    return super.onTouchEvent(event);
                } else {
                    // Multi-touch: send a cancel event
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    return super.onTouchEvent(event);
                }
            } catch (IllegalArgumentException e) {
                // The event is logged and reported as not handled.
                e.printStackTrace();
                return false;
            }
        }

        // Swipe not allowed in this direction
        return false;
    }

    @Override
    public void setOffscreenPageLimit(int limit) {
        super.setOffscreenPageLimit(limit);
    }

    /**
     * Swipe decision rules:
     * - all: every swipe is allowed
     * - none: every swipe is blocked
     * - right / left: a move in that direction from the touch-down position is blocked
     */
    private boolean IsSwipeAllowed(MotionEvent event) {
        if(this.direction == AppConstants.SwipeDirection.all) return true;

        if(this.direction == AppConstants.SwipeDirection.none ) return false; // disable any swipe

        // The touch-down x is the reference point for later moves; both the intercept and touch
        // paths update it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            initialXValue = event.getX();
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            try {
                // Measured from the touch-down, not the last move. Example: with direction right,
                // a down at x=100 and a move to 130 gives diffX 30, which is blocked.
                float diffX = event.getX() - initialXValue;
                if (diffX > 0 && this.direction == AppConstants.SwipeDirection.right) {
                    // swipe from left to right detected
                    return false;
                } else if (diffX < 0 && this.direction == AppConstants.SwipeDirection.left) {
                    // swipe from right to left detected
                    return false;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        // Up, cancel and other actions are always let through, so a gesture can always end.
        return true;
    }

    public void setAllowedSwipeDirection(AppConstants.SwipeDirection direction) {
        this.direction = direction;
    }
}
