package com.garrevan.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A list that refreshes when pulled down from its top (onRefresh) and loads more when scrolled to
 * its footer or the footer is tapped (onLoadMore). stopRefresh/stopLoadMore end the two states.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
    private final XListViewHeader mHeaderView;
    private final XListViewFooter mFooterView;
    private IXListViewListener listener;
    private boolean pullRefresh = true;
    private boolean pullLoad = false;
    private boolean refreshing = false;
    private boolean loading = false;
    private boolean footerAdded = false;
    private float lastY = -1;
    private final int readyHeight;

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readyHeight = (int) (60 * getResources().getDisplayMetrics().density);
        mHeaderView = new XListViewHeader(context);
        mFooterView = new XListViewFooter(context);
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addHeaderView(mHeaderView, null, false);
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // the footer goes last, after the rows
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefresh = enable;
        if (!enable) {
            mHeaderView.setVisiableHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoad = enable;
        mFooterView.setVisibility(enable ? VISIBLE : GONE);
    }

    public void stopRefresh() {
        refreshing = false;
        mHeaderView.setState(XListViewHeader.STATE_NORMAL);
        mHeaderView.setVisiableHeight(0);
    }

    public void stopLoadMore() {
        loading = false;
        mFooterView.setState(XListViewFooter.STATE_NORMAL);
    }

    private void startLoadMore() {
        if (pullLoad && !loading && !mFooterView.end && listener != null) {
            loading = true;
            mFooterView.setState(XListViewFooter.STATE_LOADING);
            listener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastY == -1) {
                    lastY = ev.getRawY();
                    break;
                }
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (pullRefresh && !refreshing && getFirstVisiblePosition() == 0
                        && (mHeaderView.getVisiableHeight() > 0 || deltaY > 0)) {
                    int height = mHeaderView.getVisiableHeight() + (int) (deltaY / 1.8f);
                    mHeaderView.setVisiableHeight(height);
                    mHeaderView.setState(height > readyHeight ? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
                    setSelection(0);
                    return true;
                }
                break;
            default:
                lastY = -1;
                if (pullRefresh && !refreshing && mHeaderView.getVisiableHeight() > readyHeight) {
                    refreshing = true;
                    mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
                    mHeaderView.setVisiableHeight(readyHeight);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else if (!refreshing) {
                    mHeaderView.setVisiableHeight(0);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount > 2 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            startLoadMore();
        }
    }

    public XListViewHeader getmHeaderView() {
        return mHeaderView;
    }

    public XListViewFooter getmFooterView() {
        return mFooterView;
    }

    public TextView getXlistview_header_hint_textview() {
        return mHeaderView.hintView;
    }

    public ProgressBar getProgressBar() {
        return mHeaderView.progressBar;
    }

    public TextView getFooterTextContent() {
        return mFooterView.textView;
    }
}
