package com.skplanet.beanstalk.motion;

import android.view.MotionEvent;

/**
 * A child that can take a drag itself. x and y are screen coordinates; true keeps the parent
 * pager from intercepting the drag.
 */
public interface InnerScrollable {
    boolean canScroll(MotionEvent e, int dx, int dy, int x, int y);
}
