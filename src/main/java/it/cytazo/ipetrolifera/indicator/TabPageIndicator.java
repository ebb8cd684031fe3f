/*
 * Shows one TextView tab per adapter page inside a horizontal scroll view. setViewPager registers
 * the indicator as the pager's page change listener and builds the tabs; the same callbacks are
 * passed on to an optional outside listener. setCurrentItem is the single place that moves the
 * pager and restyles and scrolls the tabs, and it is used both for tab taps and for page changes
 * made by swiping. mSelectedTabIndex keeps the selection when notifyDataSetChanged rebuilds the
 * tabs.
 */
package it.cytazo.ipetrolifera.indicator;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.cytazo.ipetrolifera.R;

/**
 * A row of tabs, one per page of a ViewPager, titled by the adapter's page titles. The tab of the
 * current page is highlighted, and tapping a tab shows its page unless the indicator or the tab is
 * disabled. The tab row is child 0 and tab i is its child i.
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {

    private final LinearLayout mTabLayout;

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    /**
     * Kept when the tabs are rebuilt and clamped to the new count there.
     */
    private int mSelectedTabIndex;

    private final OnClickListener mTabClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (isEnabled() && view.isEnabled()) {
                // The tab's position in the row is used as the page index, which holds because the
                // tabs are added in adapter order.
                setCurrentItem(mTabLayout.indexOfChild(view));
            }
        }
    };

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // The tabs share the whole width when they fit in it.
        setFillViewport(true);

        mTabLayout = new LinearLayout(context);
        addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Setting the same pager again returns early, so this indicator is not registered twice as
        // its listener.
        if (mViewPager == view) {
            return;
        }
        // Stops the old pager from sending page changes to this indicator.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = view;
        mViewPager.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        // setViewPager builds the tabs before the initial page is selected, so that page's tab can
        // be styled.
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        mSelectedTabIndex = item;
        // If the page changes, the pager calls onPageSelected, which comes back here with the same
        // index; the pager is then already on that page, so the calls stop there.
        mViewPager.setCurrentItem(item);

        for (int i = 0; i < mTabLayout.getChildCount(); i++) {
            TextView tab = (TextView) mTabLayout.getChildAt(i);
            boolean selected = (i == item);
            tab.setSelected(selected);
            tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            tab.setTextColor(getResources().getColor(selected ? R.color.dark_blu_font_color : R.color.text_grey_color_text));
            if (selected) {
                scrollToTab(tab);
            }
        }
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    /**
     * Rebuilds the tabs from the pager's adapter, keeping the selection when it still exists.
     */
    @Override
    public void notifyDataSetChanged() {
        mTabLayout.removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        // 12 dp turned into pixels for this screen; for example, at density 2.0 this gives 24 px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());

        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            TextView tab = new TextView(getContext());
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(padding, padding, padding, padding);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setFocusable(true);
            tab.setOnClickListener(mTabClickListener);
            // Width 0 with weight 1 gives every tab an equal share of the row.
            mTabLayout.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }

        if (count > 0) {
            // Example: if tab 4 was selected and the adapter now has 3 pages, tab 2 is selected.
            // With no pages, nothing is selected and the stored index stays as it was.
            setCurrentItem(Math.min(mSelectedTabIndex, count - 1));
        }
        requestLayout();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The indicator only uses onPageSelected; the scroll callbacks are only passed on.
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        setCurrentItem(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    /**
     * Centres the tab once it has been laid out.
     */
    private void scrollToTab(final View tab) {
        // Posted so that the position and width are read after layout, since a newly added tab has
        // no size yet.
        post(new Runnable() {
            @Override
            public void run() {
                // Puts the tab's centre in the middle of the view: with left 300, tab width 100
                // and view width 400, it scrolls to 300 - 150 = 150.
                smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
            }
        });
    }
}
