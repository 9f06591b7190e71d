package com.skplanet.beanstalk.motion;

import android.view.View;

/**
 * Supplies MotionGridView's pull-to-refresh header and reloads the data. When loading ends the
 * delegate reports onRefreshComplete or onError to the listener the grid set.
 */
public abstract class PullToRefreshDelegate {
    public interface IDataRefreshListener {
        void onError();
        void onRefreshComplete();
    }

    protected IDataRefreshListener dataRefreshListener = null;

    public void setDataRefreshListener(IDataRefreshListener l) {
        this.dataRefreshListener = l;
    }

    /** The loading header; its height is the pull zone. */
    public abstract View getView();

    /** Called when the grid enters PULL_TO_REFRESH_STATE_LOADING. */
    public abstract void refresh();

    /** States are MotionGridView.PULL_TO_REFRESH_STATE_*. */
    public abstract void onStateChange(int newState, int oldState);
}
