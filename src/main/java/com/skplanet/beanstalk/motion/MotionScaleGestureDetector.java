/*
 * Wraps one platform ScaleGestureDetector and forwards its callbacks to this package's listener,
 * passing the wrapper instead of the platform detector. Callers feed events through onTouchEvent.
 * Inside the callbacks they read the focus point and scale factor through the getters, which
 * return the wrapped detector's current values.
 */
package com.skplanet.beanstalk.motion;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * android.view.ScaleGestureDetector that passes itself to its listener.
 */
public class MotionScaleGestureDetector {
    public interface OnScaleGestureListener {
        boolean onScale(MotionScaleGestureDetector detector);

        boolean onScaleBegin(MotionScaleGestureDetector detector);

        void onScaleEnd(MotionScaleGestureDetector detector);
    }

    /**
     * Default listener: onScaleBegin returns true so the gesture continues. onScale returns false,
     * so the platform detector keeps measuring the factor from the last event that was accepted.
     */
    public static class SimpleOnScaleGestureListener implements OnScaleGestureListener {
        public boolean onScale(MotionScaleGestureDetector detector) {
            return false;
        }

        public boolean onScaleBegin(MotionScaleGestureDetector detector) {
            return true;
        }

        public void onScaleEnd(MotionScaleGestureDetector detector) {
        }
    }

    private final ScaleGestureDetector mDetector;

    public MotionScaleGestureDetector(Context context, final OnScaleGestureListener listener) {
        // The anonymous adapter captures listener, so the wrapper does not store it; each callback
        // passes MotionScaleGestureDetector.this on.
        mDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                return listener.onScale(MotionScaleGestureDetector.this);
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return listener.onScaleBegin(MotionScaleGestureDetector.this);
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                listener.onScaleEnd(MotionScaleGestureDetector.this);
            }
        });
    }

    public boolean onTouchEvent(MotionEvent event) {
        return mDetector.onTouchEvent(event);
    }

    public float getFocusX() {
        return mDetector.getFocusX();
    }

    public float getFocusY() {
        return mDetector.getFocusY();
    }

    public float getScaleFactor() {
        return mDetector.getScaleFactor();
    }
}
