/*
 * Feeds each touch event on the view it is attached to into a GestureDetector. A fling counts as a
 * swipe when it is mostly horizontal, covers more than 100 pixels, and moves faster than 100
 * pixels per second sideways. A swipe calls onSwipeRight or onSwipeLeft, which subclasses
 * override; by default both do nothing.
 */
package com.galnonia.justriddles.adapter;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns a horizontal fling into onSwipeLeft or onSwipeRight. Mostly vertical moves, short moves and
 * slow moves are not swipes.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_VELOCITY = 100;

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDown(MotionEvent e) {
                // A fling is only reported for a gesture whose down event was taken.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The start event can be missing when the detector did not see the down; no swipe
                // is reported then.
                if (e1 == null) {
                    return false;
                }
                float distanceX = e2.getX() - e1.getX();
                float distanceY = e2.getY() - e1.getY();
                // For example, a move of 150 right and 40 down at 300 px/s sideways is a right
                // swipe, while a move of 90 right would be too short.
                if (Math.abs(distanceX) > Math.abs(distanceY) && Math.abs(distanceX) > SWIPE_DISTANCE
                        && Math.abs(velocityX) > SWIPE_VELOCITY) {
                    if (distanceX > 0) {
                        onSwipeRight();
                    } else {
                        onSwipeLeft();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning the detector's result consumes the events it handles; because onDown returns
        // true, the rest of the gesture keeps coming to this listener.
        return gestureDetector.onTouchEvent(event);
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }
}
