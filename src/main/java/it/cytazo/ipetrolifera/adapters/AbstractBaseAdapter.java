/*
 * Base list adapter that answers count, item and id queries from its item list, leaving subclasses
 * to build rows with the shared inflater.
 */
package it.cytazo.ipetrolifera.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.LinkedList;
import java.util.List;

abstract class AbstractBaseAdapter<I> extends BaseAdapter {

    protected final Context mContext;

    protected final LayoutInflater mInflater;
    /**
     * Starts empty, so getCount returns 0 before setItems is called.
     */
    protected List<I> mItems = new LinkedList<>();


    protected AbstractBaseAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Stores the given list reference without refreshing any view.
     */
    public final void setItems(List<I> items) {
        mItems = items;
    }

    public final int getCount() {
        return mItems.size();
    }

    public final I getItem(int position) {
        return mItems.get(position);
    }

    /**
     * The position doubles as the id.
     */
    public final long getItemId(int position) {
        return position;
    }

}
