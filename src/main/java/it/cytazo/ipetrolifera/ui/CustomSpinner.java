/*
 * Builds a vertical stack of clickable text rows from the string array in the XML items attribute.
 * A tap on a row is reported to the registered listener as that row's zero-based position. Only
 * the two-argument constructor reads the attribute and builds the rows; the other two constructors
 * leave the view empty. Rows are chained top to bottom by RelativeLayout rules that refer to each
 * row's id.
 */
package it.cytazo.ipetrolifera.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.cytazo.ipetrolifera.R;

import java.util.ArrayList;

public class CustomSpinner extends RelativeLayout {
    /**
     * Starts empty, so init adds no rows when the items attribute is missing.
     */
    private ArrayList<String> mEntries = new ArrayList<>();
    private ArrayList<TextView> mEntriesTextViews;
    private OnCustomSpinnerItemSelectedListener mOnCustomSpinnerItemSelectedListener;

    public CustomSpinner(Context context) {
        super(context);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);

        // getTextArray returns null when items is not set, and mEntries then keeps its empty list.
        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomSpinner, 0, 0);
        try {
            CharSequence[] stringArray = styledAttributes.getTextArray(R.styleable.CustomSpinner_items);

            if (stringArray != null) {
                mEntries = new ArrayList<>();
                for (int i = 0; i < stringArray.length; i++) {
                    mEntries.add(stringArray[i].toString());
                }
            }
        } finally {
            // Recycled in finally so the TypedArray is returned even if reading fails; it must not
            // be used after this.
            styledAttributes.recycle();
        }

        init(context);
    }

    public CustomSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void init(Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        mEntriesTextViews = new ArrayList<>();

        for (int i = 0; i < mEntries.size(); i++) {
            final int index = i;
            // Inflated without a parent, so the layout params are set by hand below.
            TextView entry = (TextView) inflater.inflate(R.layout.custom_spinner_item, null);
            // Ids start at 1 so that each entry can be placed below the previous one
            entry.setId(i + 1);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Row i gets id i + 1, so BELOW with id i points at the previous row; for example the
            // third row, id 3, sits below id 2.
            if (i == 0) {
                params.addRule(ALIGN_PARENT_TOP, TRUE);
            }
            if (i > 0) {
                params.addRule(RelativeLayout.BELOW, i);
            }

            entry.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is called without a check, so it must be set before the first
                    // tap; index is the captured loop value, 2 for the third row.
                    mOnCustomSpinnerItemSelectedListener.onItemSelected(index);
                }
            });
            entry.setLayoutParams(params);
            entry.setText(mEntries.get(i));

            addView(entry);

            mEntriesTextViews.add(entry);
        }
    }

    public void setOnCustomSpinnerItemSelectedListener(OnCustomSpinnerItemSelectedListener onCustomSpinnerItemSelectedListener) {
        this.mOnCustomSpinnerItemSelectedListener = onCustomSpinnerItemSelectedListener;
    }

    public interface OnCustomSpinnerItemSelectedListener {
        void onItemSelected(int i);
    }
}
