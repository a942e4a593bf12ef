package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Stand-in for Android-PullToRefresh's PullToRefreshAdapterViewBase: the pull-to-refresh wrapper
 * of a list or grid. The adapter, empty view and listeners go to the wrapped view; it is at its
 * top when the first row shows in full, and at its bottom when the last row does.
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ListAdapter adapter) {
        mRefreshableView.setAdapter(adapter);
    }

    /** 列表为空时显示 emptyView */
    public void setEmptyView(View emptyView) {
        mRefreshableView.setEmptyView(emptyView);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mRefreshableView.setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        mRefreshableView.setOnScrollListener(listener);
    }

    @Override
    protected boolean isReadyForPullStart() {
        if (mRefreshableView.getAdapter() == null || mRefreshableView.getAdapter().isEmpty()
                || mRefreshableView.getChildCount() == 0) {
            return true;
        }
        // A list's row 0 is the start indicator, of no height while hidden: the list may lay the
        // row under it out first.
        int indicatorRows = mRefreshableView instanceof ListView ? 1 : 0;
        return mRefreshableView.getFirstVisiblePosition() <= indicatorRows
                && mRefreshableView.getChildAt(0).getTop() >= mRefreshableView.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        if (mRefreshableView.getAdapter() == null || mRefreshableView.getAdapter().isEmpty()
                || mRefreshableView.getChildCount() == 0) {
            return true;
        }
        View last = mRefreshableView.getChildAt(mRefreshableView.getChildCount() - 1);
        return mRefreshableView.getLastVisiblePosition() == mRefreshableView.getCount() - 1
                && last.getBottom() <= mRefreshableView.getHeight() - mRefreshableView.getPaddingBottom();
    }
}
