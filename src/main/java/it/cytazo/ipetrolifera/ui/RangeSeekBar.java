/*
 * Keeps the selection as two fractions of the absolute range and converts them to values or screen
 * positions only when needed, so a new range resets the selection to its full span. A touch picks
 * a thumb on down, moves it with each event, and reports once on up or cancel; the setters report
 * only when a fraction actually changes. Screen conversions use the current width, so they are
 * meaningful only after layout.
 */
package it.cytazo.ipetrolifera.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import it.cytazo.ipetrolifera.R;

/**
 * A bar with two thumbs (one with singleThumb) that select a range between an absolute minimum
 * and maximum. Values keep the number type of the absolute minimum. The listener hears of every
 * change: at the end of a drag, and when a selected value is set.
 */
public class RangeSeekBar<T extends Number> extends View {

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    /**
     * Which thumb the current drag moves; THUMB_NONE between drags.
     */
    private static final int THUMB_NONE = 0;
    private static final int THUMB_MIN = 1;
    private static final int THUMB_MAX = 2;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Drawable mThumb;
    private final int mThumbWidth;
    private final int mThumbHeight;
    private final float mBarHeight;
    private final int mDefaultColor;
    private final int mActiveColor;
    private final boolean mSingleThumb;

    /**
     * The runtime class of the minimum decides the result type of normalizedToValue.
     */
    private T mAbsoluteMinValue;
    private T mAbsoluteMaxValue;
    // Selected values as fractions of the absolute range, 0 to 1.
    private double mNormalizedMinValue = 0d;
    private double mNormalizedMaxValue = 1d;
    private int mPressedThumb = THUMB_NONE;
    private OnRangeSeekBarChangeListener<T> mListener;

    @SuppressWarnings("unchecked")
    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RangeSeekBar);
        // The defaults 0 and 100 are whole numbers, so a bar without these attributes gets an
        // Integer range.
        float min = a.getFloat(R.styleable.RangeSeekBar_absoluteMinValue, 0f);
        float max = a.getFloat(R.styleable.RangeSeekBar_absoluteMaxValue, 100f);
        mSingleThumb = a.getBoolean(R.styleable.RangeSeekBar_singleThumb, false);
        mBarHeight = a.getDimension(R.styleable.RangeSeekBar_barHeight, dp(2));
        mDefaultColor = a.getColor(R.styleable.RangeSeekBar_defaultColor, Color.GRAY);
        mActiveColor = a.getColor(R.styleable.RangeSeekBar_activeColor, Color.rgb(51, 181, 229));
        a.recycle();

        mThumb = getResources().getDrawable(R.drawable.seek_thumb_btn);
        // A drawable without an intrinsic size reports -1 and falls back to 24 dp.
        mThumbWidth = mThumb.getIntrinsicWidth() > 0 ? mThumb.getIntrinsicWidth() : (int) dp(24);
        mThumbHeight = mThumb.getIntrinsicHeight() > 0 ? mThumb.getIntrinsicHeight() : (int) dp(24);

        // Whole numbers in the layout give an Integer range, others a Float range.
        if (min == (int) min && max == (int) max) {
            setRangeValues((T) Integer.valueOf((int) min), (T) Integer.valueOf((int) max));
        } else {
            // Example: 0 and 2.5 land here since (int) 2.5 is 2; both ends become Float.
            setRangeValues((T) Float.valueOf(min), (T) Float.valueOf(max));
        }
    }

    /**
     * Sets the absolute range and selects all of it.
     */
    public void setRangeValues(T minValue, T maxValue) {
        // No listener call here, although the selected values change.
        mAbsoluteMinValue = minValue;
        mAbsoluteMaxValue = maxValue;
        // Resetting the fractions keeps the selection inside the new range; old fractions would
        // map to different values.
        mNormalizedMinValue = 0d;
        mNormalizedMaxValue = 1d;
        invalidate();
    }

    public T getSelectedMinValue() {
        return normalizedToValue(mNormalizedMinValue);
    }

    public T getSelectedMaxValue() {
        return normalizedToValue(mNormalizedMaxValue);
    }

    public void setSelectedMinValue(T value) {
        // Capped at the max thumb: with max at 0.6, a value at 0.8 leaves both at 0.6.
        setNormalizedValues(Math.min(valueToNormalized(value), mNormalizedMaxValue), mNormalizedMaxValue);
    }

    public void setSelectedMaxValue(T value) {
        setNormalizedValues(mNormalizedMinValue, Math.max(valueToNormalized(value), mNormalizedMinValue));
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        mListener = listener;
    }

    private void setNormalizedValues(double min, double max) {
        // Compared before assignment, so setting the current value sends no callback.
        boolean changed = (min != mNormalizedMinValue || max != mNormalizedMaxValue);
        mNormalizedMinValue = min;
        mNormalizedMaxValue = max;
        invalidate();
        if (changed) {
            notifyListener();
        }
    }

    private void notifyListener() {
        if (mListener != null) {
            mListener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Under UNSPECIFIED, as inside a horizontal scroll, width falls back to 200 dp; otherwise
        // the offered size is taken whole.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) dp(200) : MeasureSpec.getSize(widthMeasureSpec);
        // The larger of thumb and bar plus vertical padding; resolveSize then fits it to the
        // parent's limit.
        int height = Math.max(mThumbHeight, (int) mBarHeight) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Vertical center of the padded content area, shared by the bar and the thumbs.
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float top = centerY - mBarHeight / 2f;
        float bottom = centerY + mBarHeight / 2f;
        float minX = normalizedToScreen(mNormalizedMinValue);
        float maxX = normalizedToScreen(mNormalizedMaxValue);

        mPaint.setColor(mDefaultColor);
        // The full track is drawn first, then the selected part over it.
        canvas.drawRect(normalizedToScreen(0d), top, normalizedToScreen(1d), bottom, mPaint);
        mPaint.setColor(mActiveColor);
        canvas.drawRect(minX, top, maxX, bottom, mPaint);

        // With singleThumb only the max thumb is drawn; setSelectedMinValue can still move the
        // hidden min.
        if (!mSingleThumb) {
            drawThumb(canvas, minX, centerY, mPressedThumb == THUMB_MIN);
        }
        drawThumb(canvas, maxX, centerY, mPressedThumb == THUMB_MAX);
    }

    private void drawThumb(Canvas canvas, float x, float centerY, boolean pressed) {
        // One drawable serves both thumbs, so its state and bounds are set anew before each draw.
        mThumb.setState(pressed ? PRESSED_STATE_SET : EMPTY_STATE_SET);
        int left = Math.round(x - mThumbWidth / 2f);
        int top = Math.round(centerY - mThumbHeight / 2f);
        mThumb.setBounds(left, top, left + mThumbWidth, top + mThumbHeight);
        mThumb.draw(canvas);
    }

    /**
     * A drag starts on a thumb and moves it; the new values are reported when the drag ends.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A disabled bar picks no thumb, so the gesture returns false below.
            mPressedThumb = isEnabled() ? evalPressedThumb(event.getX()) : THUMB_NONE;
            if (mPressedThumb != THUMB_NONE) {
                // The parent must not take the drag over, e.g. a scroll view.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        // Returning false on ACTION_DOWN means the rest of this gesture is not delivered here.
        if (mPressedThumb == THUMB_NONE) {
            return false;
        }

        // Cancel keeps the last tracked position instead of the cancel coordinates.
        if (action != MotionEvent.ACTION_CANCEL) {
            trackTouch(event.getX());
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mPressedThumb = THUMB_NONE;
            invalidate();
            // Reported even when the drag ends where it began.
            notifyListener();
        }
        return true;
    }

    /**
     * The thumb under the touch, the nearer one if both are. Overlapping thumbs give the minimum
     * one unless both are at the start, where only the maximum one can move.
     */
    private int evalPressedThumb(float x) {
        // Half the thumb or 16 dp, whichever is larger; a 20 px thumb at density 2 gives max(10,
        // 32) = 32 px.
        float radius = Math.max(mThumbWidth / 2f, dp(16));
        // Infinite distance keeps the hidden min thumb from being chosen.
        float minDistance = mSingleThumb ? Float.MAX_VALUE : Math.abs(x - normalizedToScreen(mNormalizedMinValue));
        float maxDistance = Math.abs(x - normalizedToScreen(mNormalizedMaxValue));
        if (Math.min(minDistance, maxDistance) > radius) {
            return THUMB_NONE;
        }
        if (minDistance == maxDistance) {
            return mNormalizedMaxValue > 0d ? THUMB_MIN : THUMB_MAX;
        }
        return minDistance < maxDistance ? THUMB_MIN : THUMB_MAX;
    }

    private void trackTouch(float x) {
        double value = screenToNormalized(x);
        if (mPressedThumb == THUMB_MIN) {
            // Clamped so min never passes max; dragging beyond leaves the thumbs stacked.
            mNormalizedMinValue = Math.min(value, mNormalizedMaxValue);
        } else {
            mNormalizedMaxValue = Math.max(value, mNormalizedMinValue);
        }
        invalidate();
    }

    private float normalizedToScreen(double normalized) {
        return (float) (barStart() + normalized * barLength());
    }

    private double screenToNormalized(float x) {
        // Before layout barLength is not positive, so 0 is returned instead of dividing. Example:
        // no padding, thumb 20, width 220 give start 10 and length 200; x 110 maps to 0.5.
        return barLength() <= 0 ? 0d : Math.max(0d, Math.min(1d, (x - barStart()) / barLength()));
    }

    // The bar ends half a thumb inside the padding, so the thumbs stay in the view.
    private float barStart() {
        return getPaddingLeft() + mThumbWidth / 2f;
    }

    private float barLength() {
        // Right edge minus half a thumb is the bar's end; subtracting barStart makes it a length.
        return getWidth() - getPaddingRight() - mThumbWidth / 2f - barStart();
    }

    private double valueToNormalized(T value) {
        double min = mAbsoluteMinValue.doubleValue();
        double range = mAbsoluteMaxValue.doubleValue() - min;
        // A zero-width range maps every value to 0; values outside clamp to the ends, so 150 in 0
        // to 100 gives 1.
        return range == 0d ? 0d : Math.max(0d, Math.min(1d, (value.doubleValue() - min) / range));
    }

    /**
     * Converts back to the number type of the absolute minimum, rounding for whole number types.
     */
    @SuppressWarnings("unchecked")
    private T normalizedToValue(double normalized) {
        double min = mAbsoluteMinValue.doubleValue();
        double value = min + normalized * (mAbsoluteMaxValue.doubleValue() - min);
        Number result;
        if (mAbsoluteMinValue instanceof Integer) {
            // Example: range 0 to 10 at fraction 0.25 gives 2.5, which Math.round turns into 3.
            result = (int) Math.round(value);
        } else if (mAbsoluteMinValue instanceof Float) {
            result = (float) value;
        } else {
            result = value;
        }
        return (T) result;
    }

    private float dp(float value) {
        // Converts dp to pixels with the screen density.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
