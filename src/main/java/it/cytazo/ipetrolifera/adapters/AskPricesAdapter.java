/*
 * List adapter for redeemable prizes that filters a fixed full list by brand and by points range,
 * dims prizes the balance cannot cover, and tracks one selected row. getView picks a seasonal
 * layout and binds the image and points. Tapping a row toggles the selection and enables or
 * disables the external ask button. The filter methods rebuild the visible list through getItems
 * and clear the selection. The balance is read in getView, so setBalance should run before rows
 * are drawn.
 */
package it.cytazo.ipetrolifera.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import it.cytazo.ipetrolifera.R;
import it.cytazo.ipetrolifera.constants.Constants;
import it.cytazo.ipetrolifera.datasources.AskPricesDatasource.PriceToAsk;
import it.cytazo.ipetrolifera.utils.DateUtils;
import it.cytazo.ipetrolifera.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class AskPricesAdapter extends AbstractBaseAdapter<PriceToAsk> {

    /**
     * Set to the same Activity as the inherited mContext; the click handler casts it to Activity
     * to post the refresh.
     */
    private Context mContext;
    /**
     * -1 means no row is selected; otherwise it is a position in the current filtered list.
     */
    private int mSelectedPosition = -1;
    private final Button mAskPriceBtn;

    private String mFilterBrand;

    private float mFilterPointsMin = 0;
    /**
     * The default range of 0 to Float.MAX_VALUE keeps every prize with non-negative points.
     */
    private float mFilterPointsMax = Float.MAX_VALUE;

    private int mBalanceValue;
    /**
     * The unfiltered source list; getItems always filters starting from it, so successive filters
     * never compound.
     */
    private List<PriceToAsk> mPricesCompleteList;


    public AskPricesAdapter(
            Activity context,
            List<PriceToAsk> priceList,
            Button askPriceBtn) {
        super(context);
        mContext = context;
        mPricesCompleteList = priceList;
        setItems(mPricesCompleteList);
        mAskPriceBtn = askPriceBtn;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PriceToAsk item = getItem(position);
        ViewHolder viewHolder;

        boolean isXmasTime = DateUtils.isXmasTime2016();

        float points = item.getPoints();
        float sales = item.getSales();

        // The seasonal layout is chosen only when a new row is inflated; recycled rows keep the
        // layout they were built with.
        if (convertView == null) {
            if (isXmasTime == true) {
                convertView = mInflater.inflate(R.layout.item_price_to_ask_xmas, parent, false);
            } else {
                convertView = mInflater.inflate(R.layout.item_price_to_ask, parent, false);
            }
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);
            viewHolder.couponImg = (ImageView) convertView.findViewById(R.id.coupon_img);
            viewHolder.box = convertView.findViewById(R.id.box);
            viewHolder.balance = (TextView) convertView.findViewById(R.id.coupon_code_tv);
            viewHolder.promo = (TextView) convertView.findViewById(R.id.coupon_code_tv_promo);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (item.getImgUrlBig() == null) {
            viewHolder.couponImg.setImageResource(R.drawable.placeholder_big);
        } else {
            Utils.setImage(mContext, Constants.IPPREMIA_URL + item.getImgUrlBig(), viewHolder.couponImg);
            // If the view has no drawable right after setImage, the placeholder is shown instead.
            if (viewHolder.couponImg.getDrawable() == null) {
                viewHolder.couponImg.setImageResource(R.drawable.placeholder_big);
            }
        }

        // The cast truncates the fraction, so 149.9 points shows as 149.
        String balance = String.valueOf((int) points);
        String promo = String.valueOf((int) sales);

        if (isXmasTime) {
            balance = " " + balance + " ";
            viewHolder.balance.setText(balance);
            viewHolder.promo.setText(promo);
            // In the seasonal layout the sales value replaces points for the affordability test
            // below, so a 200-point prize with sales of 150 is enabled at a balance of 150.
            points = sales;
        } else {
            viewHolder.balance.setText(balance);
        }

        final boolean enabledForClick;
        // For example, a balance of 300 enables a 250-point prize at full opacity and dims a
        // 400-point one to 0.3, and taps on the dimmed row are ignored.
        if (mBalanceValue >= points) {
            enabledForClick = true;
        } else {
            enabledForClick = false;
        }

        if (enabledForClick) {
            convertView.setAlpha(1f);
        } else {
            convertView.setAlpha(0.3f);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (enabledForClick) {
                    // Tapping the selected row again deselects it and disables the ask button;
                    // tapping another row moves the selection there.
                    if (mSelectedPosition == position) {
                        mSelectedPosition = -1;
                        mAskPriceBtn.setEnabled(false);
                    } else {
                        mSelectedPosition = position;
                        mAskPriceBtn.setEnabled(true);
                    }

                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Redraws the rows so that the box appears only on the newly selected
                            // one.
                            notifyDataSetChanged();
                        }
                    });
                }
            }
        });

        if (position == mSelectedPosition) {
            viewHolder.box.setVisibility(View.VISIBLE);
        } else {
            viewHolder.box.setVisibility(View.GONE);
        }

        return convertView;
    }


    public void clearSelection() {
        mSelectedPosition = -1;
        mAskPriceBtn.setEnabled(false);
    }


    public int getSelectedPosition() {
        return mSelectedPosition;
    }


    public void setBalance(int balance) {
        mBalanceValue = balance;
    }


    /**
     * Brand matching uses equals, so it is exact and case-sensitive; a null or empty brand removes
     * the brand filter.
     */
    public void filterByBrand(String brand) {
        mFilterBrand = brand;
        setItems(getItems());
        // The selection is cleared because the stored position would point at a different prize in
        // the new list.
        clearSelection();
    }


    public void filterByRange(float min, float max) {
        mFilterPointsMin = min;
        mFilterPointsMax = max;
        setItems(getItems());
        clearSelection();
    }

    public List<PriceToAsk> getItems() {
        List<PriceToAsk> filteredByBrand = new ArrayList<>();

        if (mFilterBrand != null && !mFilterBrand.isEmpty()) {

            for (PriceToAsk price : mPricesCompleteList) {
                if (price.getBrand().equals(mFilterBrand)) {
                    filteredByBrand.add(price);
                }
            }
        } else {
            filteredByBrand.addAll(mPricesCompleteList);
        }

        List<PriceToAsk> filteredByBrandAndPoints = new ArrayList<>();

        for (PriceToAsk price : filteredByBrand) {
            // Both bounds are inclusive: with a range of 100 to 500, a 500-point prize is kept and
            // a 501-point one is dropped.
            if (mFilterPointsMin <= price.getPoints() && price.getPoints() <= mFilterPointsMax) {
                filteredByBrandAndPoints.add(price);
            }
        }

        return filteredByBrandAndPoints;
    }

    class ViewHolder {
        ImageView couponImg;
        View box;
        TextView balance;
        TextView promo;
    }
}
