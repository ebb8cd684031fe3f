/*
 * Text view that grows its measured height whenever its line height is smaller than the font's own
 * line spacing.
 */
package it.cytazo.ipetrolifera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ReducedLineSpacingTextView extends TextView {
    public ReducedLineSpacingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ReducedLineSpacingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReducedLineSpacingTextView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int textHeight = getPaint().getFontMetricsInt(null);

        // Font spacing minus the applied line height; for example 40 and 32 give 8 extra pixels,
        // while zero or less leaves the measured size unchanged.
        int extra = textHeight - getLineHeight();

        if (extra > 0) {
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() + extra);
        }
    }
}
