/*
 * Detects a quick horizontal swipe from raw touch events. ACTION_DOWN records the start point and
 * time; ACTION_UP passes them to flickCheck, which calls gestureLeft or gestureRight on the
 * Gesture and reports true when the motion qualifies. Every other action returns false without
 * changing state.
 */
package com.cysanix.adf.widget;

import android.view.MotionEvent;

public class LeftRightFlickingDetector {
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_MAX_DURATION = 400;
    private Gesture mGesture;
    private float pointX;
    private float pointY;
    private long touchDT;

    public LeftRightFlickingDetector(Gesture gesture) {
        mGesture = gesture;
    }

    public interface Gesture {
        void gestureLeft();

        void gestureRight();

        void gestureTouchDown();

        void gestureClick();
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pointX = event.getX();
                pointY = event.getY();
                touchDT = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                if (flickCheck(pointX, pointY, touchDT, event)) {
                    return true;
                }
                break;
        }

        return false;
    }

    /**
     * Distances use MotionEvent coordinates. For example, down at (300,100) and up at (150,140)
     * after 200 ms: 150 > 120 horizontally, 40 < 250 vertically, under 400 ms, so gestureLeft is
     * called. An ACTION_UP with no earlier ACTION_DOWN leaves touchDT at 0, so the duration test
     * fails and false is returned.
     */
    public boolean flickCheck(float pointX, float pointY, long touchDT, MotionEvent event) {
        if ((System.currentTimeMillis() - touchDT) < SWIPE_MAX_DURATION) {
            if (((pointX - event.getX()) > SWIPE_MIN_DISTANCE) && (Math.abs(pointY - event.getY()) < SWIPE_MAX_OFF_PATH)) { // Right To Left
                mGesture.gestureLeft();
                return true;
            } else if (((event.getX() - pointX) > SWIPE_MIN_DISTANCE) && (Math.abs(pointY - event.getY()) < SWIPE_MAX_OFF_PATH)) { // Left To Right
                mGesture.gestureRight();
                return true;
            }
        }
        return false;
    }
}
