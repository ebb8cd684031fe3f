package it.cytazo.ipetrolifera.adapters.base;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * PagerAdapter whose pages are plain views inflated from a layout. Subclasses fill the view
 * returned by instantiateItem and may choose the layout per position.
 */
public abstract class PagerViewAdapter extends PagerAdapter {

    protected Context mContext;

    private final int mItemResourceId;

    public PagerViewAdapter(Context context, int itemResourceId) {
        mContext = context;
        mItemResourceId = itemResourceId;
    }

    /**
     * @return the layout of the page at position; by default the one given to the constructor
     */
    protected int getItemResourceId(int position) {
        return mItemResourceId;
    }

    @Override
    public Object instantiateItem(View collection, int position) {
        ViewGroup container = (ViewGroup) collection;
        View view = LayoutInflater.from(mContext).inflate(getItemResourceId(position), container, false);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Every page is rebuilt on notifyDataSetChanged, so changed data is shown.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
