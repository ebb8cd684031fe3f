// Stand-in for the circular-view-pager library (com.tobishiba.circularviewpager): the page listener
// of a pager with a BaseCircularViewPagerAdapter. It reports item positions (page - 1) to its own
// listener and, once a move to a wrap page (first or last) has settled, or 300 ms after it unless
// the user is dragging, jumps without animation to the same item on the other side.
package com.tobishiba.circularviewpager.library;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;

public class CircularViewPagerHandler implements ViewPager.OnPageChangeListener {
    private static final long JUMP_DELAY_MS = 300;

    private final ViewPager mViewPager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ViewPager.OnPageChangeListener mListener;
    private int mPosition;
    private int mScrollState = ViewPager.SCROLL_STATE_IDLE;

    private final Runnable mJumpTask = new Runnable() {
        @Override
        public void run() {
            if (mScrollState != ViewPager.SCROLL_STATE_DRAGGING) {
                jumpFromWrapPage();
            }
        }
    };

    public CircularViewPagerHandler(ViewPager viewPager) {
        mViewPager = viewPager;
        mViewPager.setCurrentItem(1, false);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onPageSelected(int position) {
        mPosition = position;
        mHandler.removeCallbacks(mJumpTask);
        mHandler.postDelayed(mJumpTask, JUMP_DELAY_MS);
        if (mListener != null) {
            mListener.onPageSelected(position - 1);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mScrollState = state;
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            jumpFromWrapPage();
        }
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    private void jumpFromWrapPage() {
        int count = mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
        // Wrap pages exist only with more than one item (count = items + 2).
        if (count > 3) {
            if (mPosition == 0) {
                mViewPager.setCurrentItem(count - 2, false);
            } else if (mPosition == count - 1) {
                mViewPager.setCurrentItem(1, false);
            }
        }
    }
}
