/*
 * Wraps one platform GestureDetector built in the constructor; onTouchEvent forwards each event
 * and returns whether the detector consumed it.
 */
package com.skplanet.beanstalk.motion;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * android.view.GestureDetector with listener types of its own.
 */
public class MotionGestureDetector {
    /**
     * Adds no methods, so any implementation is also a platform listener and is handed directly to
     * the wrapped detector.
     */
    public interface OnGestureListener extends GestureDetector.OnGestureListener {
    }

    public interface OnDoubleTapListener extends GestureDetector.OnDoubleTapListener {
    }

    private final GestureDetector mDetector;

    public MotionGestureDetector(Context context, OnGestureListener listener) {
        mDetector = new GestureDetector(context, listener);
    }

    public void setOnDoubleTapListener(OnDoubleTapListener listener) {
        mDetector.setOnDoubleTapListener(listener);
    }

    public boolean onTouchEvent(MotionEvent ev) {
        return mDetector.onTouchEvent(ev);
    }
}
