/*
 * Draws a row of page indicator dots for a ViewPager and shows the selected page's title in a
 * separate TextView. The adapter's data is the Boolean list passed in, one entry per pager page
 * with only the selected index true; reset and setCurrentCheck rewrite that same list in place and
 * then notify the adapter. setViewPager installs a page listener on the pager that moves the check
 * on each selection and forwards every event to the optional listener given at construction.
 */
package it.cytazo.ipetrolifera.adapters;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.cytazo.ipetrolifera.R;

import java.util.List;

public class PagerIndicatorAdapter extends ArrayAdapter<Boolean> {

    private final int mImageOnRes;
    private final int mImageOffRes;
    private final int mSideMargin;
    private List<Boolean> mCheckList;
    private List<String> mTitleStringList;
    private ViewPager mPager;
    private TextView mTitleOfferTextView;
    private final OnPageChangeListener mOnPageChangeListener;

    public PagerIndicatorAdapter(
            Context context,
            ViewPager pager,
            TextView titleOfferTextView,
            List<Boolean> checkList,
            List<String> offerNames,
            int imageOnRes,
            int imageOffRes,
            int sideMarginRes,
            OnPageChangeListener listener) {
        // The same list object is kept in mCheckList, so edits made through mCheckList change what
        // the ArrayAdapter shows once notifyDataSetChanged runs.
        super(context, R.layout.item_indicator, checkList);

        mImageOnRes = imageOnRes;
        mImageOffRes = imageOffRes;
        // getDimension returns pixels as a float; the cast truncates, so 7.5 becomes 7.
        mSideMargin = (int) context.getResources().getDimension(sideMarginRes);

        mCheckList = checkList;

        // I nomi delle offerte
        mTitleStringList = offerNames;

        // TextView con lo stato della offerta selezionata
        mTitleOfferTextView = titleOfferTextView;

        // Assigned before the constructor ends with setViewPager, which needs this listener, the
        // check list, the titles and the title view in place; the pager must already have its
        // adapter because reset reads its count.
        mOnPageChangeListener = listener;

        // Attiva il viewPager principale
        setViewPager(pager);
    }

    public void setViewPager(ViewPager pager) {

        mPager = pager;

        setCurrentCheck(mPager.getCurrentItem());

        // Replaces any listener already set on the pager, which is why the caller's listener is
        // forwarded from inside this one.
        pager.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                reset();

                setCurrentCheck(position);

                if (mOnPageChangeListener != null) {

                    mOnPageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrolled(
                    int position,
                    float positionOffset,
                    int positionOffsetPixels) {

                if (mOnPageChangeListener != null) {

                    mOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

                if (mOnPageChangeListener != null) {

                    mOnPageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    /**
     * @param index
     *            Index della pagina correntemente selezionata.
     */
    public void setCurrentCheck(int index) {

        reset();
        // An index past the list leaves every dot unchecked; the title lookup still uses the
        // index, so offerNames needs an entry for it.
        if (index < mCheckList.size()) {

            mCheckList.set(index, true);
        }

        mTitleOfferTextView.setText(mTitleStringList.get(index));

        notifyDataSetChanged();

        // Scroll sulla pagina selezionata
        mPager.setCurrentItem(index);
    }

    /**
     * Resetta il numero di pagine visualizzate in base al numero di items
     * associato all'adapter del ViewPager.
     */
    private void reset() {

        // Rebuilds the list from scratch with one false entry per page of the pager's adapter, so
        // a changed page count is picked up on the next selection; with 4 pages it becomes [false,
        // false, false, false].
        mCheckList.clear();
        for (int i = 0; i < mPager.getAdapter().getCount(); ++i) {

            mCheckList.add(false);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // A recycled view is reused as it is; padding and image are reset below on every call, so
        // nothing from the previous position remains.
        if (convertView == null) {

            LayoutInflater vi = LayoutInflater.from(getContext());
            v = vi.inflate(R.layout.item_indicator, null);
        }

        boolean checked = getItem(position);

        // Only the horizontal padding is replaced with the side margin; top and bottom keep the
        // layout's values.
        ImageView imageView = (ImageView) v.findViewById(R.id.item_image);

        // Set margini
        imageView.setPadding(
                mSideMargin,
                imageView.getPaddingTop(),
                mSideMargin,
                imageView.getPaddingBottom());

        if (checked) {

            imageView.setImageResource(mImageOnRes);
        }
        else {

            imageView.setImageResource(mImageOffRes);
        }

        return v;
    }
}
