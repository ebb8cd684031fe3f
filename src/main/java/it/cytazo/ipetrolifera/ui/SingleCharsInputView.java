/*
 * Shows a fixed row of one-character cells, grouped into blocks, that mirror what is typed into a
 * transparent EditText lying under them. Keys go to that hidden field, and its TextWatcher copies
 * each new last character into the current cell and moves the | marker and focus one cell forward.
 * On deletion the watcher clears the cell and moves the marker back. The watcher's counter is the
 * shared cursor position, while getText and getLength read the cells rather than the hidden field.
 * Only the two-argument constructor reads the styled attributes; the three-argument one builds
 * with the field defaults.
 */
package it.cytazo.ipetrolifera.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.cytazo.ipetrolifera.R;
import it.cytazo.ipetrolifera.utils.ImageUtils;

import java.util.ArrayList;

public class SingleCharsInputView extends FrameLayout {
    /**
     * Marker for the cell where the next character goes; getText and getLength never count it.
     */
    private static final String EMPTY_CELL_CONTENT = "|";

    /**
     * Defaults of 1 give a single cell when the attributes are absent; init sets mCellsNumber to
     * blocks times block size, so 2 blocks of 3 give 6 cells.
     */
    private int mBlocksNumber = 1;
    private int mBlocksSize = 1;
    private int mCellsNumber = 1;

    /**
     * Width and height of each cell in pixels, also used as the height of both layers.
     */
    private int mCellSideSize;
    private int mDistanceBetweenBlocks;

    /**
     * Read as a plain number, -1 when unset; only a positive value replaces the cell layout's own
     * text size.
     */
    private float mTextSize;
    private int mTextColor;
    private Drawable mCellBackground;

    private boolean mIsNumeric;
    private LinearLayout mLinearLayout;
    private EditText fakeEditText;
    private OnTextChangedListener mOnTextChangedListener;
    /**
     * Cells in display order; cell i mirrors character i of the hidden field.
     */
    private ArrayList<TextView> mCells;

    public SingleCharsInputView(Context context) {
        this(context, null);
    }

    public SingleCharsInputView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SingleCharsInputView, 0, 0);
        try {
            mBlocksNumber = styledAttributes.getInteger(R.styleable.SingleCharsInputView_blocksNumber, 1);
            mBlocksSize = styledAttributes.getInteger(R.styleable.SingleCharsInputView_blocksSize, 1);
            mCellSideSize = (int) styledAttributes.getDimension(R.styleable.SingleCharsInputView_cellSize, 0);
            mDistanceBetweenBlocks = (int) styledAttributes.getDimension(R.styleable.SingleCharsInputView_distanceBetweenBlocks, 0);
            mCellBackground = styledAttributes.getDrawable(R.styleable.SingleCharsInputView_cellBackground);
            mTextSize = styledAttributes.getInt(R.styleable.SingleCharsInputView_textSize, -1);
            mTextColor = styledAttributes.getColor(R.styleable.SingleCharsInputView_textColor, getResources().getColor(android.R.color.white));
            mIsNumeric = styledAttributes.getBoolean(R.styleable.SingleCharsInputView_isNumeric, false);

            if (mCellBackground == null) {
                mCellBackground = getResources().getDrawable(R.drawable.cell_bg);
            }
        } finally {
            styledAttributes.recycle();
        }

        init();
    }

    public SingleCharsInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LinearLayout.LayoutParams fakeParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mCellSideSize);

        // Invisible EditText that receives the keyboard input, mirrored into the cells
        fakeEditText = new CustomEditText(this.getContext());

        // Hidden cursor, no suggestions, no background and text color 0, which is fully
        // transparent, so typed text shows only through the cells.
        fakeEditText.setCursorVisible(false);
        fakeEditText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        fakeEditText.setSingleLine();
        fakeEditText.setBackgroundResource(0);
        fakeEditText.setTextColor(0);

        // Added before the cell row, so the FrameLayout draws the cells on top of it.
        addView(fakeEditText, fakeParams);

        LayoutParams linearParams = new LayoutParams(LayoutParams.MATCH_PARENT, mCellSideSize);
        mLinearLayout = new LinearLayout(this.getContext());

        addView(mLinearLayout, linearParams);

        mCellsNumber = mBlocksNumber * mBlocksSize;

        InputFilter[] fArray = new InputFilter[1];
        // Caps the hidden text at the cell count, so the watcher never sees more characters than
        // there are cells.
        fArray[0] = new InputFilter.LengthFilter(mCellsNumber);
        fakeEditText.setFilters(fArray);

        // Returning false from onCreateActionMode stops the selection action mode from starting,
        // so no copy or paste toolbar opens.
        fakeEditText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            public void onDestroyActionMode(ActionMode mode) {
            }
        });

        mCells = new ArrayList<>();
        LayoutInflater inflater = LayoutInflater.from(getContext());

        for (int i = 0; i < mCellsNumber; ++i) {
            TextView cell = (TextView) inflater.inflate(R.layout.part_text_cell, this, false);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mCellSideSize, mCellSideSize);
            // A left margin opens each block after the first; with a block size of 3, cells 3 and
            // 6 get it.
            if (i % mBlocksSize == 0 && i != 0) {
                params.setMargins(mDistanceBetweenBlocks, 0, 0, 0);
            }

            cell.setLayoutParams(params);
            cell.setGravity(Gravity.CENTER);
            ImageUtils.setImageBackground(mCellBackground, cell);
            cell.setTextColor(mTextColor);
            if (mTextSize > 0) {
                cell.setTextSize(mTextSize);
            }
            cell.setTypeface(null, Typeface.BOLD);

            // The first cell starts with the marker as the initial position.
            if (i == 0) {
                cell.setText(EMPTY_CELL_CONTENT);
            }

            cell.setSelectAllOnFocus(true);

            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(1);
            cell.setFilters(FilterArray);
            cell.setSingleLine();

            if (mIsNumeric) {
                cell.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else {
                cell.setInputType(InputType.TYPE_CLASS_TEXT);
            }

            mLinearLayout.addView(cell);
            mCells.add(cell);
        }
        // Watchers are attached last because the watcher indexes mCells.
        this.setupWatchers();
    }

    public void setInputType(int inputType) {
        // Replaces the hidden field's input type, including the no-suggestions flag set in init;
        // the cells keep the type chosen from isNumeric.
        fakeEditText.setInputType(inputType);
    }

    private void setupWatchers() {
        TextWatcher tw = new TextWatcher() {
            // i is the index of the marker cell, equal to the number of mirrored characters;
            // previousString holds the last seen text to tell typing from deleting.
            int i = 0;
            StringBuilder previousString = new StringBuilder();

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String untrimmedS = s.toString();

                // Direction is judged only by length; a change that keeps the length, such as a
                // replacement, moves nothing and only updates previousString.
                boolean forward = (untrimmedS.length() > previousString.toString().length());

                if (forward) {
                    if (i < mCells.size()) {
                        // Only the last character is copied, and since the selection is pinned to
                        // the end a typed key lands there. With 4 cells and i at 2, typing 3 fills
                        // cell 2, puts the marker in cell 3 and sets i to 3.
                        mCells.get(i).setText(untrimmedS.charAt(untrimmedS.length() - 1) + "");
                    }
                    // When i is on the last cell no marker is placed, and i reaches the cell
                    // count.
                    if (i + 1 < mCells.size()) {
                        mCells.get(i + 1).setText(EMPTY_CELL_CONTENT);
                        mCells.get(i + 1).requestFocus();
                    }
                    ++i;
                } else if ((untrimmedS.length() != previousString.toString().length()) && i - 1 >= 0) {
                    if (i < mCells.size()) {
                        mCells.get(i).setText("");
                    }
                    mCells.get(i - 1).setText(EMPTY_CELL_CONTENT);
                    mCells.get(i - 1).requestFocus();
                    --i;
                }

                previousString.delete(0, previousString.length());
                previousString.append(untrimmedS);

                // Notified after the cells are updated, with the count of filled cells.
                if (mOnTextChangedListener != null) {
                    mOnTextChangedListener.onTextChanged(getLength());
                }
            }

            public void afterTextChanged(Editable editable) {
            }
        };

        fakeEditText.addTextChangedListener(tw);
    }

    public String getText() {
        String ret = "";
        for (int j = 0; j < mCells.size(); ++j) {
            // Empty cells and the cursor cell are skipped. Spaces are stripped from the joined result.
            if (mCells.get(j).getText().length() == 1 && !EMPTY_CELL_CONTENT.contentEquals(mCells.get(j).getText())) {
                ret = ret + mCells.get(j).getText();
            }
        }
        return ret.replace(" ", "");
    }

    public SingleCharsInputView.OnTextChangedListener getOnTextChangedListener() {
        return this.mOnTextChangedListener;
    }

    public void setOnTextChangedListener(SingleCharsInputView.OnTextChangedListener onSixDigitsTextChangedListener) {
        this.mOnTextChangedListener = onSixDigitsTextChangedListener;
    }

    public void setText(String text) {
        // Text of any other length is ignored. The cells are written directly, so neither the
        // hidden field nor the watcher's position changes.
        if (text.length() == mCells.size()) {
            for (int i = 0; i < mCells.size(); ++i) {
                mCells.get(i).setText(text.charAt(i) + "");
            }
        }
    }

    public int getLength() {
        int theLength = 0;

        for (TextView tv : mCells) {
            // Counts cells that are non-empty and not the marker; for 1, 2, | and an empty cell it
            // returns 2.
            if (tv.length() > 0 && !EMPTY_CELL_CONTENT.contentEquals(tv.getText())) {
                theLength++;
            }
        }

        return theLength;
    }

    public int getCellNumber() {
        return mCellsNumber;
    }

    private static class CustomEditText extends EditText {
        public CustomEditText(Context context) {
            super(context);
        }

        // Keeps the selection pinned to the end of the text
        @Override
        public void onSelectionChanged(int selStart, int selEnd) {
            CharSequence text = this.getText();
            // A tap inside abc that gives, say, 1 to 1 is reset to 3 to 3; the call that this
            // reset triggers is at the end and passes to super.
            if (text != null && (selStart != text.length() || selEnd != text.length())) {
                this.setSelection(text.length(), text.length());
            } else {
                super.onSelectionChanged(selStart, selEnd);
            }
        }
    }

    public interface OnTextChangedListener {
        /**
         * l is the number of cells holding a typed character, taken after each change.
         */
        void onTextChanged(int l);
    }
}
