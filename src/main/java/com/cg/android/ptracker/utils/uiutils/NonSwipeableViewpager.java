/*
 * A ViewPager whose swipes can be limited to one direction, or turned off or fully on, through
 * setAllowedSwipeDirection. Both onInterceptTouchEvent and onTouchEvent ask IsSwipeAllowed first
 * and return false when it refuses, so the pager neither takes nor handles that event. The
 * direction field and the x of the last down event are the state shared between these calls.
 */
package com.cg.android.ptracker.utils.uiutils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.cg.android.ptracker.utils.CgUtils;

public class NonSwipeableViewpager extends ViewPager {

    private static final String TAG = NonSwipeableViewpager.class.getSimpleName() ;

    /**
     * Starts at none, so every swipe is refused until a direction is set.
     */
    private CgUtils.SwipeDirection direction = CgUtils.SwipeDirection.none;
    private float initialXValue;

    public NonSwipeableViewpager(Context context) {
        super(context);
    }

    public NonSwipeableViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (this.IsSwipeAllowed(ev)) {
            return super.onInterceptTouchEvent(ev);
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean super_result = false;
        if (this.IsSwipeAllowed(ev)) {
            try {
                // An event with more than one pointer, or whose first pointer id is not 0, is
                // turned into a cancel, so the pager drops the drag instead of following a second
                // finger.
                if(ev.getPointerCount() != 1 || ev.getPointerId(0) != 0) {
                    ev.setAction(MotionEvent.ACTION_CANCEL);//if we have more than one finger then stop the movement
                }
                super_result = super.onTouchEvent(ev);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }
        return super_result;
    }

    @Override
    public void setOffscreenPageLimit(int limit) {
        super.setOffscreenPageLimit(limit);
    }

    private boolean IsSwipeAllowed(MotionEvent event) {
        if(this.direction == CgUtils.SwipeDirection.all) return true;

        if(direction == CgUtils.SwipeDirection.none )//disable any swipe
            return false;

        if(event.getAction()==MotionEvent.ACTION_DOWN) {
            initialXValue = event.getX();
            return true;
        }

        if(event.getAction()==MotionEvent.ACTION_MOVE) {
            try {
                // Example with direction left: down at x=300 then a move to x=250 gives diffX=-50,
                // so the move is refused; a move to x=350 gives +50 and passes.
                float diffX = event.getX() - initialXValue;
                if (diffX > 0 && direction == CgUtils.SwipeDirection.right ) {
                    // swipe from left to right detected
                    return false;
                } else if (diffX < 0 && direction == CgUtils.SwipeDirection.left ) {
                    // swipe from right to left detected
                    return false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Up, cancel and other actions, and moves in the allowed direction, all pass.
        return true;
    }

    public void setAllowedSwipeDirection(CgUtils.SwipeDirection direction) {
        this.direction = direction;
    }

}
