/*
 * A FrameLayout that shows its children as pages in a wrap-around carousel: each child is sized to
 * the whole frame and placed only by translationX around the current index. Touches go both to a
 * GestureDetector, which records fling velocity and reports single taps, and to an
 * IDLE/DRAG/ANIMATE state machine that turns the tracked finger's x into an offset. On release the
 * offset is animated to zero, possibly after switching to a neighbouring page, and the position
 * listener runs when that animation ends. applyOffset turns position and offset into child
 * translations.
 */
package it.cytazo.ipetrolifera.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

public class CircularViewPager extends FrameLayout {

    /**
     * Fling speed in pixels per second above which a release switches page in the fling direction
     * even if the drag covered under half the width.
     */
    private static final float MIN_FLING_VELOCITY = 500;

    /**
     * IDLE has no touch or animation, DRAG lets the finger set the offset, and ANIMATE means
     * mOffsetAnimator is settling the offset.
     */
    private enum InternalState {
        IDLE, DRAG, ANIMATE
    }

    public interface OnPositionChangedListener {
        void onPositionChanged(int position);
    }

    public interface OnSingleTapListenerListener {
        void onSingleTap();
    }

    private OnPositionChangedListener mOnPositionChangedListener;

    private OnSingleTapListenerListener mOnSingleTapListenerListener;

    private GestureDetector mGestureDetector;

    private MyGestureListener mGestureListener;

    private InternalState mState = InternalState.IDLE;

    /**
     * Index of the child shown at offset zero; the wrap helpers treat it as lying in 0 to count-1.
     */
    private int mPosition;

    private float mFlingVelocityX;

    /**
     * Finger x that maps to offset zero; handleMove subtracts it from the tracked pointer's x.
     */
    private float mStartX;

    private int mCurrentPointerId;

    private boolean mFling;

    /**
     * Horizontal shift in pixels of the current page; positive moves it right and brings the
     * previous page into view.
     */
    private float mOffsetX;

    private ValueAnimator mOffsetAnimator;



    public class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Only recorded here; animateClearOffsetX reads it when the finger lifts.
            mFling = true;
            mFlingVelocityX = velocityX;
            return true;
        }


        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (mOnSingleTapListenerListener != null) {
                mOnSingleTapListenerListener.onSingleTap();
            }
            return super.onSingleTapConfirmed(e);
        }
    }

    public CircularViewPager(Context context) {
        super(context);
        init(context, null);
    }

    public CircularViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CircularViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private int getPageCount() {
        return getChildCount();
    }

    private void init(final Context context, AttributeSet attrs) {
        mGestureListener = new MyGestureListener();
        mGestureDetector = new GestureDetector(context, mGestureListener);
        // One animator is reused for every settle, with start and end values set just before each
        // start; tension 0 gives a decelerating curve with no overshoot.
        mOffsetAnimator = ValueAnimator.ofFloat();
        mOffsetAnimator.setDuration(context.getResources().getInteger(android.R.integer.config_longAnimTime));
        mOffsetAnimator.setInterpolator(new OvershootInterpolator(0));
        mOffsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float animatedOffset = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                setOffsetX(animatedOffset);
            }
        });

        mOffsetAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs after every settle, including one back to the same page, and also after
                // cancel(), so startDragFromAnimation passes through IDLE before setting DRAG.
                mState = InternalState.IDLE;
                if (mOnPositionChangedListener != null) {
                    mOnPositionChangedListener.onPositionChanged(mPosition);
                }
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Translations depend on getWidth(), so they are reapplied after each layout; this also
        // resets the offset to zero.
        setOffsetX(0);
    }

    public int getPosition() {
        return mPosition;
    }

    public int getPreviousPosition() {
        // Wraps around: with 4 pages, the previous of 0 is 3.
        return mPosition > 0 ? mPosition - 1 : getPageCount() - 1;
    }

    public int getPreviousToPreviousPosition() {
        int previousPosition = getPreviousPosition();
        return previousPosition > 0 ? previousPosition - 1 : getPageCount() - 1;
    }


    public int getNextPosition() {
        // Wraps around: with 4 pages, the next of 3 is 0.
        return mPosition < getPageCount() - 1 ? mPosition + 1 : 0;
    }

    public int getNextToNextPosition() {
        int nextPosition = getNextPosition();
        return nextPosition < getPageCount() - 1 ? nextPosition + 1 : 0;
    }

    public void setPreviousPosition() {
        mPosition = getPreviousPosition();
        setOffsetX(0);
    }

    public void setPosition(int position) {
        mPosition = position;
        setOffsetX(0);
    }


   public void setNextPositionWithAnimation() {
       setNextPosition();

       // After the switch the new page starts one width to the right and slides to zero, while the
       // old page, now previous, slides from 0 to minus one width, like a leftward swipe.
       mStartX = getWidth() / 2;
       mOffsetX = getWidth() + mOffsetX;

       mOffsetAnimator.setFloatValues(mOffsetX, 0);

       mState = InternalState.ANIMATE;
       mOffsetAnimator.start();
   }

    public void setNextPosition() {
        mPosition = getNextPosition();
        setOffsetX(0);
    }

    protected void setOffsetX(float offsetX) {
        mOffsetX = offsetX;
        applyOffset();
    }

    private void animateClearOffsetX() {
        // Beyond half the width, or a fast fling with the same sign, switches page and rebases the
        // offset by one width so nothing jumps; e.g. width 1000 and offset 600 make the previous
        // page current at -400, which animates to 0.
        if (mOffsetX > getWidth() / 2 || (mFling && mFlingVelocityX > MIN_FLING_VELOCITY)) {
            mPosition = getPreviousPosition();
            mStartX = getWidth() / 2;
            mOffsetX = -getWidth() + mOffsetX;
            mOffsetAnimator.setFloatValues(mOffsetX, 0);
        } else if (mOffsetX < -(getWidth() / 2) || (mFling && mFlingVelocityX < -MIN_FLING_VELOCITY)) {
            mPosition = getNextPosition();
            mStartX = getWidth() / 2;
            mOffsetX = getWidth() + mOffsetX;
            mOffsetAnimator.setFloatValues(mOffsetX, 0);
        } else {
            // Neither threshold met, so the same page animates back to zero.
            mOffsetAnimator.setFloatValues(mOffsetX, 0);
        }
        mState = InternalState.ANIMATE;
        mOffsetAnimator.start();
    }

    private void applyOffset() {
        int position = getPosition();
        int previousPosition = getPreviousPosition();
        int nextPosition = getNextPosition();
        int previousToPreviousPosition = getPreviousToPreviousPosition();
        // With fewer than five pages these indices coincide, and the if-chain below gives priority
        // to current, then previous, next, previous-to-previous and next-to-next.
        int nextToNextPosition = getNextToNextPosition();
        float offsetX = mOffsetX;
        // Children outside these five slots are moved two widths to the right, out of sight.
        for (int i = 0; i < getPageCount(); i++) {
            View child = getChildAt(i);
            child.setTranslationY(0);
            if (i == position) {
                child.setTranslationX(offsetX);
            } else if (i == previousPosition) {
                // Example: width 1000 and offset 300 put previous at -700, current at 300 and next
                // at 1300.
                child.setTranslationX(offsetX - getWidth());
            } else if (i == nextPosition) {
                child.setTranslationX(offsetX + getWidth());
            } else if(i == previousToPreviousPosition) {
                child.setTranslationX(offsetX - 2 * getWidth());
            } else if(i == nextToNextPosition) {
                child.setTranslationX(offsetX + 2 * getWidth());
            } else {
                child.setTranslationX(2 * getWidth());
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        // Each child gets exactly the frame's size, whatever the incoming spec mode, so every page
        // fills the pager.
        final int widthMeasure = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        final int heightMeasure = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            child.measure(widthMeasure, heightMeasure);
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Everything except cancel and unhandled actions is consumed, so after ACTION_DOWN the
        // pager keeps receiving the gesture.
        boolean consumed = true;

        // The detector sees each event first, so onFling has set mFling before ACTION_UP reaches
        // endDrag.
        mGestureDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A DOWN while already in DRAG is ignored.
                if (mState == InternalState.IDLE) {
                    startDragFromIdle(event);
                } else if (mState == InternalState.ANIMATE) {
                    startDragFromAnimation(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                handleMove(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // remap active pointer
                shiftOffset(event);
                break;
            case MotionEvent.ACTION_UP:
                endDrag(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel settles the offset the same way as a normal release.
                endDrag(event);
                consumed = false;
                break;
            default:
                consumed = false;
        }
        return consumed;
    }

    private void shiftOffset(MotionEvent event) {
        int indexGone = event.getActionIndex();
        // Only if the lifted pointer is the tracked one: switch to another pointer and shift
        // mStartX by the gap between the fingers so the offset stays continuous; e.g. tracked
        // finger at 400 lifts, other at 250, so mStartX drops by 150.
        if (indexGone == event.findPointerIndex(mCurrentPointerId)) {
            int indexNew = indexGone == 0 ? 1 : 0;
            mCurrentPointerId = event.getPointerId(indexNew);
            mStartX += event.getX(event.findPointerIndex(mCurrentPointerId)) - event.getX(indexGone);
        }
    }

    private void endDrag(MotionEvent event) {
        animateClearOffsetX();
    }

    private void handleMove(MotionEvent event) {
        float offsetX = event.getX(event.findPointerIndex(mCurrentPointerId));
        offsetX -= mStartX;
        // Dragging past a full width moves one page and shifts mStartX by a width, keeping the
        // offset within one width; e.g. width 1000 and finger 1200 px right of start gives the
        // previous page at offset 200.
        if (offsetX > getWidth()) {
            offsetX -= getWidth();
            mStartX += getWidth();
            mPosition = getPreviousPosition();
        } else if (offsetX < -getWidth()) {
            offsetX += getWidth();
            mStartX -= getWidth();
            mPosition = getNextPosition();
        }
        setOffsetX(offsetX);
    }

    private void startDragFromIdle(MotionEvent event) {
        // Index 0 is the pointer of the ACTION_DOWN that started the drag.
        mCurrentPointerId = event.getPointerId(0);
        mStartX = event.getX(event.findPointerIndex(mCurrentPointerId));
        mFling = false;
        mState = InternalState.DRAG;
    }

    private void startDragFromAnimation(MotionEvent event) {
        mOffsetAnimator.cancel();
        float offsetX = mOffsetX;
        mCurrentPointerId = event.getPointerId(0);
        // Subtracting the current offset lets the finger pick the page up where the animation left
        // it instead of snapping to zero.
        mStartX = event.getX(event.findPointerIndex(mCurrentPointerId)) - offsetX;
        mFling = false;
        mState = InternalState.DRAG;
    }

    public void setOnPositionChangedListener(OnPositionChangedListener onPositionChangedListener) {
        mOnPositionChangedListener = onPositionChangedListener;
    }

    public void setOnSingleTapListenerListener(OnSingleTapListenerListener onSingleTapListenerListener) {
        this.mOnSingleTapListenerListener = onSingleTapListenerListener;
    }
}
