/*
 * A ScrollView that lets content be dragged past its top and bottom edges with growing resistance
 * and, once the finger lifts, animates it back to the nearest edge. It reads ScrollView's private
 * mScroller field by reflection so the bounce can be driven with startScroll on the view's own
 * scroller. onTouchEvent records whether a finger is down and whether parent scrolling is held,
 * overScrollBy damps the drag, and onOverScrolled either applies the scroll or schedules the
 * bounce-back. The display height is the maximum vertical overscroll distance.
 */
package it.cytazo.ipetrolifera.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.OverScroller;
import android.widget.ScrollView;

import it.cytazo.ipetrolifera.ApiApplication;

import java.lang.reflect.Field;

public class BounceScrollView extends ScrollView {

    private int mAction;
    private OverScroller mOldScroller;
    private Field mScrollerField;
    private View mLastView;
    private int mDiff;
    private boolean tapped = false;
    private boolean mTouchResult;
    private int mMaxYOverscrollDistance;
    private int mMaxScroll;
    private boolean mIsAnimating = false;
    private boolean mDisableScroll = false;

    public BounceScrollView(Context context) {
        super(context);
        initBounceListView();
    }

    public BounceScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBounceListView();
    }

    public BounceScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initBounceListView();
    }

    private void initBounceListView() {
        //set glow color
        setOverScrollMode(OVER_SCROLL_IF_CONTENT_SCROLLS);
        // Both drawables are looked up by name in the app's package and given a transparent
        // MULTIPLY filter, which makes their drawn pixels fully transparent.
        int glowDrawableId = getContext().getResources().getIdentifier("overscroll_glow", "drawable",
                ApiApplication.getContext().getPackageName());
        Drawable androidGlow = getContext().getResources().getDrawable(glowDrawableId);
        androidGlow.setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.MULTIPLY);

        glowDrawableId = getContext().getResources().getIdentifier("overscroll_edge", "drawable",
                ApiApplication.getContext().getPackageName());
        androidGlow = getContext().getResources().getDrawable(glowDrawableId);
        androidGlow.setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.MULTIPLY);

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);
        // The full screen height is both the overscroll limit passed to super.overScrollBy and the
        // divisor for the damping ratio.
        mMaxYOverscrollDistance = size.y;

        try {
            // mOldScroller is the OverScroller that ScrollView itself animates with, so
            // startScroll on it later moves this view; if reflection fails the exception is only
            // printed and mOldScroller stays null.
            mScrollerField = ScrollView.class.getDeclaredField("mScroller");
            mScrollerField.setAccessible(true);
            mOldScroller = (OverScroller) mScrollerField.get(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
                                   int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
                                   boolean isTouchEvent) {

        // Calculating how far from bottom we are
        mDiff = getDiffFromBottom();
        // adjust stays 0 when no finger is down or the view is in range, passing deltaY through
        // unchanged; at the top, 500 px past the edge on a 2000 px screen gives 0.25, so a deltaY
        // of -20 becomes -15.
        float adjust = 0f;
        // check if overscroll up
        if (tapped && scrollY < 0) { // overscroll up
            // Overscroll at the top: the damping grows with the distance past the edge relative to
            // the maximum overscroll distance.
            adjust = Math.abs((float) scrollY) / mMaxYOverscrollDistance;
            // check if overscroll down
        } else if (tapped && mDiff < 0) { // overscroll down
            // Bottom damping adds 0.1, so resistance starts at 10%; e.g. 200 px past the bottom on
            // a 2000 px screen gives 0.2, so a deltaY of 10 becomes 8.
            adjust = Math.abs((float) mDiff) / mMaxYOverscrollDistance + 0.1f;
        }
        // Only the vertical limit is replaced, letting content travel up to a screen height beyond
        // either edge.
        return super.overScrollBy(deltaX, Math.round(deltaY * (1.0f - adjust)), scrollX, scrollY,
                scrollRangeX, scrollRangeY, maxOverScrollX, mMaxYOverscrollDistance, isTouchEvent);

    }

    @Override
    protected void onOverScrolled(final int scrollX, final int scrollY, boolean clampedX, boolean clampedY) {

        mDiff = getDiffFromBottom();
        // mMaxScroll is the largest in-range scrollY, the last child's bottom minus the viewport
        // height, and is the bottom target of the bounce.
        mMaxScroll = getChildAt(this.getChildCount() - 1).getBottom() - this.getHeight();

        try {
            // Scroll normally unless released while overscrolled, then bounce back
            if ((!(scrollY < 0 || mDiff < 0) || tapped || mIsAnimating)) {

                // While mDisableScroll is set after a release beyond an edge, scroll updates are
                // not passed to the parent.
                if (!mDisableScroll) {
                    super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
                }

            } else {
                // Released beyond an edge with no bounce running: after 50 ms, start a 1000 ms
                // scroll back to 0 or to mMaxScroll, unless a finger is down again; e.g. scrollY
                // -120 scrolls by +120.
                mIsAnimating = true;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        disableScroll(false);
                        if (scrollY < 0 && !tapped) {
                            mOldScroller.startScroll(0, getScrollY(), 0, (getScrollY() * -1), 1000);
                        } else if (mDiff < 0 && !tapped) {
                            mOldScroller.startScroll(0, getScrollY(), 0, (mMaxScroll - getScrollY()), 1000);
                        }

                    }
                }, 50);
            }

            // Landing exactly on either edge ends the bounce and lifts the scroll hold.
            if (scrollY == 0 || scrollY == mMaxScroll) {
                mIsAnimating = false;
                disableScroll(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The parent handles the event first, so its scrolling reacts before the bounce state
        // below is updated.
        mTouchResult = super.onTouchEvent(ev);

        // Calculate bottom to see if we overscroll bottom
        mDiff = getDiffFromBottom();

        mAction = ev.getAction();
        if (mAction == MotionEvent.ACTION_DOWN || mAction == MotionEvent.ACTION_MOVE) {

            tapped = true;
            mIsAnimating = false;
            disableScroll(false);
            // Any scroller animation, including a running bounce, is aborted when a finger goes
            // down or moves.
            mOldScroller.abortAnimation();
        } else if (mAction == MotionEvent.ACTION_UP || mAction == MotionEvent.ACTION_CANCEL) {
            // Release
            tapped = false;
            // Lifting while beyond either edge holds parent scrolling until the bounce reaches an
            // edge.
            if (mDiff < 0 || getScrollY() < 0) {
                disableScroll(true);
            }
        } else {

            disableScroll(false);
        }

        return mTouchResult;
    }

    private void disableScroll(boolean disableScroll) {
        mDisableScroll = disableScroll;
    }

    /**
     * Negative means the content's bottom is above the viewport's bottom, i.e. overscrolled at the
     * bottom; e.g. last child bottom 3000, height 1000, scrollY 2100 gives -100. Needs at least
     * one child and also writes mDiff and mLastView.
     */
    private int getDiffFromBottom() {
        mLastView = getChildAt(getChildCount() - 1);
        mDiff = (mLastView.getBottom() - (getHeight() + getScrollY()));
        return mDiff;
    }

}
