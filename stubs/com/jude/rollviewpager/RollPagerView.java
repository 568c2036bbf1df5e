// Stand-in for RollViewPager's RollPagerView, written for this app.
package com.jude.rollviewpager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/** A ViewPager that turns to the next page every few seconds, after the last back to the first. */
public class RollPagerView extends FrameLayout {

    private static final int INTERVAL = 3000;
    private final ViewPager mPager;
    private int mDuration = 300;

    private final Runnable mTurn = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = mPager.getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                // Every page stays built, so the way back from the last page shows them all.
                mPager.setOffscreenPageLimit(adapter.getCount());
                int from = mPager.getCurrentItem();
                turn(from, (from + 1) % adapter.getCount());
            }
            postDelayed(this, INTERVAL);
        }
    };

    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPager(context);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(PagerAdapter adapter) {
        mPager.setAdapter(adapter);
    }

    /** Time in ms a page change takes. */
    public void setAnimationDurtion(int duration) {
        mDuration = duration;
    }

    /** Scrolls from page from to page to over mDuration, then makes to the current page. */
    private void turn(int from, final int to) {
        int x = mPager.getScrollX();
        ValueAnimator animator = ValueAnimator.ofInt(x, x + (to - from) * mPager.getWidth());
        animator.setDuration(mDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPager.scrollTo((int) animation.getAnimatedValue(), 0);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mPager.setCurrentItem(to, false);
            }
        });
        animator.start();
    }

    /** A touch holds the turning until the finger lifts. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        removeCallbacks(mTurn);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            postDelayed(mTurn, INTERVAL);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        postDelayed(mTurn, INTERVAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mTurn);
        super.onDetachedFromWindow();
    }
}
