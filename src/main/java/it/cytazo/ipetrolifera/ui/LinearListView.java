/*
 * Builds one child view per adapter item, gives each a click listener reporting its position and
 * item id, and rebuilds all children whenever the adapter reports changed or invalidated data.
 * setAdapter moves the data observer from the old adapter to the new one and rebuilds at once.
 */
package it.cytazo.ipetrolifera.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A LinearLayout that shows every item of a ListAdapter as a child, for short lists that must not
 * scroll. The children are rebuilt whenever the adapter's data change.
 */
public class LinearListView extends LinearLayout {

    public interface OnItemClickListener {
        void onItemClick(LinearListView parent, View view, int position, long id);
    }

    private ListAdapter mAdapter;
    private OnItemClickListener mOnItemClickListener;

    /**
     * Kept in a field so the same instance can be unregistered from the old adapter.
     */
    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            setupChildren();
        }

        @Override
        public void onInvalidated() {
            setupChildren();
        }
    };

    public LinearListView(Context context) {
        super(context);
    }

    public LinearListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ListAdapter adapter) {
        // Unregistering first keeps the old adapter from triggering rebuilds of this view.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        setupChildren();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    private void setupChildren() {
        // Old children go first; a null adapter leaves the layout empty.
        removeAllViews();
        if (mAdapter == null) {
            return;
        }

        for (int i = 0; i < mAdapter.getCount(); i++) {
            final int position = i;
            // No view is passed for reuse, so every rebuild asks the adapter for fresh views; cost
            // grows with the item count.
            View child = mAdapter.getView(position, null, this);
            // Replaces any click listener the adapter set on the child.
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after the adapter still
                    // reaches existing children.
                    if (mOnItemClickListener != null) {
                        // The item id is asked of the adapter at click time, not when the child
                        // was built.
                        mOnItemClickListener.onItemClick(LinearListView.this, v, position, mAdapter.getItemId(position));
                    }
                }
            });
            addView(child);
        }
    }
}
