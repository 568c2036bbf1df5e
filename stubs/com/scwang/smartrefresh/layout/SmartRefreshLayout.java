// Stand-in for SmartRefreshLayout 1.0 (pull to refresh / load more), written for this app.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Holds one content child. Pulled down while the content under the finger is at its top, it refreshes;
 * pulled up while that is at its end, it loads more. A spinner shows in the gap until finished.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private final int mTrigger = (int) (56 * getResources().getDisplayMetrics().density);
    private final int mSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    private View mContent;
    private ProgressBar mHeader;
    private ProgressBar mFooter;
    private OnRefreshListener mRefreshListener;
    private OnLoadmoreListener mLoadmoreListener;
    private boolean mEnableRefresh = true;
    private boolean mEnableLoadmore = true;
    private boolean mRefreshing;
    private boolean mLoading;
    private float mDownX;
    private float mDownY;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContent = getChildAt(0);
        // The header and footer here are plain ProgressBar spinners; the library draws replaceable
        // header and footer views and lets them be set with setRefreshHeader and setRefreshFooter.
        mHeader = addSpinner(Gravity.TOP);
        mFooter = addSpinner(Gravity.BOTTOM);
    }

    private ProgressBar addSpinner(int gravity) {
        ProgressBar bar = new ProgressBar(getContext());
        int pad = mTrigger / 5;
        bar.setPadding(0, pad, 0, pad);
        bar.setVisibility(INVISIBLE);
        addView(bar, new LayoutParams(LayoutParams.WRAP_CONTENT, mTrigger, gravity | Gravity.CENTER_HORIZONTAL));
        return bar;
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        mLoadmoreListener = listener;
        return this;
    }

    public void setEnableRefresh(boolean enable) {
        mEnableRefresh = enable;
    }

    public void setEnableLoadmore(boolean enable) {
        mEnableLoadmore = enable;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public boolean isLoading() {
        return mLoading;
    }

    /** Refreshes as if pulled down. */
    public void autoRefresh() {
        if (mRefreshing || mLoading) {
            return;
        }
        mRefreshing = true;
        show(mHeader, mTrigger);
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh(this);
        }
    }

    private void loadmore() {
        mLoading = true;
        show(mFooter, -mTrigger);
        mLoadmoreListener.onLoadmore(this);
    }

    public void finishRefresh() {
        mRefreshing = false;
        show(mHeader, 0);
    }

    public void finishLoadmore() {
        mLoading = false;
        show(mFooter, 0);
    }

    private void show(View spinner, int offset) {
        spinner.setVisibility(offset == 0 ? INVISIBLE : VISIBLE);
        mContent.animate().translationY(offset).setDuration(200);
    }

    /** The drag distance a pull may use from this event: 0 when no pull is allowed that way. */
    private float pull(MotionEvent e) {
        float dy = e.getY() - mDownY;
        if (mRefreshing || mLoading) {
            return 0;
        }
        if (dy > 0) {
            return mEnableRefresh && mRefreshListener != null && !canScroll(mContent, -1, mDownX, mDownY) ? dy : 0;
        }
        return mEnableLoadmore && mLoadmoreListener != null && !canScroll(mContent, 1, mDownX, mDownY) ? dy : 0;
    }

    /** Whether v or a view inside it under the point (x, y in v's parent) can scroll that way. */
    private static boolean canScroll(View v, int direction, float x, float y) {
        if (v.getVisibility() != VISIBLE || x < v.getLeft() || x >= v.getRight() || y < v.getTop() || y >= v.getBottom()) {
            return false;
        }
        if (v.canScrollVertically(direction)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            x += v.getScrollX() - v.getLeft();
            y += v.getScrollY() - v.getTop();
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (canScroll(((ViewGroup) v).getChildAt(i), direction, x, y)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = e.getX();
            mDownY = e.getY();
        }
        return e.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(pull(e)) > mSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (mRefreshing || mLoading) {
            return true;
        }
        float offset = Math.max(-2 * mTrigger, Math.min(2 * mTrigger, pull(e) / 2));
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = e.getX();
                mDownY = e.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                mContent.setTranslationY(offset);
                break;
            case MotionEvent.ACTION_UP:
                if (offset >= mTrigger) {
                    autoRefresh();
                } else if (offset <= -mTrigger) {
                    loadmore();
                } else {
                    show(mHeader, 0);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                show(mHeader, 0);
                break;
        }
        return true;
    }
}
