/*
 * Adapts GestureDetector events so that a single tap performs a click on the target view, while
 * scrolls and flings are left unconsumed.
 */
package com.ak.torch.core.loader.view.splash;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * A simple gesture listener that turns a single tap into a click on the target.
 */
public final class ClickGestureListener implements GestureDetector.OnGestureListener {

    private View target;

    public ClickGestureListener(View target) {
        this.target = target;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        // A null target still returns true, so the tap is reported as consumed even though no
        // click happens.
        if (null != target) {
            target.performClick();
        }
        return true;
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        // Returning true claims the down event, so a caller that returns the detector's result
        // keeps getting the rest of the gesture, which onSingleTapUp needs.
        return true;
    }

    @Override
    public final void onShowPress(MotionEvent e) {
    }


    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Returning false leaves scrolls unconsumed for other handlers.
        return false;
    }

    @Override
    public final void onLongPress(MotionEvent e) {
    }


    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
