// Stand-in for the circular-view-pager library (com.tobishiba.circularviewpager): a fragment pager
// adapter whose pages wrap around. With more than one item the pages are
// [last, item 0 .. item n-1, first], so a swipe past either end shows the neighbour across the wrap.
package com.tobishiba.circularviewpager.library;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public abstract class BaseCircularViewPagerAdapter<T> extends FragmentStatePagerAdapter {
    private final List<T> mItems;

    public BaseCircularViewPagerAdapter(FragmentManager fragmentManager, List<T> items) {
        super(fragmentManager);
        mItems = items;
    }

    protected abstract Fragment getFragmentForItem(T item);

    @Override
    public Fragment getItem(int position) {
        int size = mItems.size();
        int index;
        if (size <= 1) {
            index = position;
        } else if (position == 0) {
            index = size - 1;
        } else if (position == size + 1) {
            index = 0;
        } else {
            index = position - 1;
        }
        return getFragmentForItem(mItems.get(index));
    }

    @Override
    public int getCount() {
        int size = mItems.size();
        return size > 1 ? size + 2 : size;
    }
}
