/*
 * Feeds a RecyclerView used as a dropdown of filter labels, always with the ALL entry at index 0.
 * Every row shows its label in upper case; the last row gets a footer background. Both a row tap
 * and select() report the position and upper-cased label to one listener, which must be set before
 * either can happen. getSpinnerItem maps index 0 to null, so callers can tell "no filter" apart
 * from a real value.
 */
package it.cytazo.ipetrolifera.adapters;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.cytazo.ipetrolifera.R;

import java.util.ArrayList;
import java.util.List;

public class FilterSpinnerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    private List<String> mSpinnerStringList;
    private OnItemSelectedListener mOnItemSelectedListener;

    /**
     * Inserted at index 0 of every list handed to setSpinnerStringList.
     */
    public static final String ALL="TUTTI";

    public FilterSpinnerAdapter(Context context) {
        mContext = context;
        setSpinnerStringList(new ArrayList<String>());
    }

    /**
     * Keeps the caller's list itself and adds ALL to its front, so that list changes too, and
     * passing the same list twice gives two ALL entries. No notify is sent here.
     */
    public void setSpinnerStringList(List<String> spinnerStringList) {
        mSpinnerStringList = spinnerStringList;

        mSpinnerStringList.add(0,ALL);
    }

    /**
     * Index 0 (ALL) yields null, meaning no filter; any other index returns the label as stored,
     * not upper-cased.
     */
    public String getSpinnerItem(int position) {
        return position == 0 ? null : mSpinnerStringList.get(position);
    }

    public void setOnItemSelectedListener(@Nullable OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    /**
     * Fires the listener directly, as a tap would, without touching any view; the listener must
     * already be set.
     */
    public void select(int position){
        mOnItemSelectedListener.onItemSelected(position,mSpinnerStringList.get(position).toUpperCase());
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SpinnerItem(LayoutInflater.from(mContext).inflate(R.layout.item_spinner_adapter, parent, false));
    }

    // Binds the data to the textview in a viewholder
    @Override public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        SpinnerItem sHolder = (SpinnerItem) holder;

        final String text = mSpinnerStringList.get(position).toUpperCase();
        sHolder.label.setText(text);
        sHolder.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, not when the row is bound, so it
                // stays correct after items move; the label comes from the displayed text, already
                // upper-cased.
                mOnItemSelectedListener.onItemSelected(holder.getAdapterPosition(), ((TextView) v).getText().toString());
            }
        });
        // With three entries, only index 2 gets the footer shape and the rest get the element
        // shape.
        if(position == mSpinnerStringList.size() - 1)
            sHolder.label.setBackgroundResource(R.drawable.shape_animated_spinner_footer);
        else
            sHolder.label.setBackgroundResource(R.drawable.shape_animated_spinner_element);

        // Padding is set again after the background because a background drawable can change a
        // view's padding.
        int pad = mContext.getResources().getDimensionPixelSize(R.dimen.little_margin);
        sHolder.label.setPadding(pad, pad, pad, pad);
    }

    @Override public int getItemCount() {
        // The constructor always sets a list, so the null branch only guards against a null passed
        // to setSpinnerStringList.
        return mSpinnerStringList == null ? 0 : mSpinnerStringList.size();
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position, String label);
    }

    private static class SpinnerItem extends RecyclerView.ViewHolder {
        private TextView label;

        public SpinnerItem(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.item_spinner_label);
        }
    }
}
