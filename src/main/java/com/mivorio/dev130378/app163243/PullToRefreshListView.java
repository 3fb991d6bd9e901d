package com.mivorio.dev130378.app163243;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with one header row. Dragging the list down from its top by more than PULL_DP and
 * letting go calls the UpdateListener; setRefreshing() and onRefreshComplete() switch the header's
 * text while a refresh runs.
 */
public class PullToRefreshListView extends ListView {
    private static final int PULL_DP = 80;

    private final TextView mHeader;
    private UpdateListener mListener;
    private float mDownY = -1;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        mHeader.setPadding(0, 24, 0, 24);
        mHeader.setText(R.string.pull_to_refresh);
        addHeaderView(mHeader, null, false);
    }

    public View getRefreshableView() {
        return this;
    }

    public void setOnRefreshListener(UpdateListener listener) {
        mListener = listener;
    }

    public void setRefreshing() {
        mHeader.setText(R.string.refreshing);
    }

    public void onRefreshComplete() {
        mHeader.setText(R.string.pull_to_refresh);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = (getFirstVisiblePosition() == 0) ? event.getY() : -1;
        } else if (event.getAction() == MotionEvent.ACTION_UP && mDownY >= 0 && mListener != null
                && event.getY() - mDownY > PULL_DP * getResources().getDisplayMetrics().density) {
            mListener.onUpdate();
        }
        return super.dispatchTouchEvent(event);
    }
}
