/*
 * Pages through offer cards, each showing a status icon, current and total values, a fuel-level
 * image chosen from a percentage, and an inner pager of prize images. Every inner pager created is
 * registered in a shared list; a Handler tick, started and stopped by startTick and stopTick,
 * advances each one page every 3.5 seconds and wraps to the first page after the last. Each page
 * change in an inner pager fades it in from transparent over the same period, and a click on a
 * card opens an info dialog for the prize currently shown. destroyItem takes a card's inner pager
 * off the tick list when the card leaves.
 */
package it.cytazo.ipetrolifera.adapters;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import it.cytazo.ipetrolifera.R;
import it.cytazo.ipetrolifera.adapters.base.PagerViewAdapter;
import it.cytazo.ipetrolifera.common.ActivityCallback;
import it.cytazo.ipetrolifera.net.model.Response.Prize;
import it.cytazo.ipetrolifera.ui.StaticViewPager;
import it.cytazo.ipetrolifera.utils.Utils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class PrivateAreaPagerAdapter extends PagerViewAdapter {

    private static final String TAG
        = PrivateAreaPagerAdapter.class.getSimpleName();

    /**
     * Status strings are compared exactly and case-sensitively against each item's status.
     */
    public static final String OFFER_STATUS_COMPLETED = "completed";

    public static final String OFFER_STATUS_UNLOCKED = "unlocked";

    public static final String OFFER_STATUS_LOCKED = "locked";

    // La velocità di scorrimento automatico delle immagini del viewPager
    public static final long IMG_PRESENTATION_PERIOD_TIME = 3500L;

    /**
     * Data for one card; alphaValue defaults to fully opaque but the constructor always overwrites
     * it.
     */
    public static class PrivateAreaPagerItem {

        public List<Prize> imgList;
        private int valueTot;
        private int valueCurrent;
        private final float percentage;
        private float alphaValue = 1.0f;
        private String status;

        public PrivateAreaPagerItem(
                int current,
                int tot,
                List<Prize> arrayList,
                float percentage,
                float alpha,
                String status) {

            valueTot = tot;
            valueCurrent = current;
            imgList = arrayList;
            this.percentage = percentage;
            alphaValue = alpha;
            this.status = status;
        }

    }

    private final List<PrivateAreaPagerItem> mItemList;

    /**
     * Bound to the Looper of the thread that builds the adapter, so it must be built on a thread
     * that has one, normally the main thread, and ticks run there.
     */
    private final Handler mHandler = new Handler();

    private final ActivityCallback mActivityCallback;

    private Runnable mTickEvent = new Runnable() {

        @Override
        public void run() {

            Iterator<ViewPager> i = mViewPagerList.iterator();

            while (i.hasNext()) {

                ViewPager vp = i.next();

                if (vp.getAdapter() != null) {

                    // With an inner pager of 3 pages: 0 moves to 1, 1 to 2, and 2, the last, back
                    // to 0. Jumps are not smooth-scrolled; the fade in onPageSelected supplies the
                    // transition. Pagers without an adapter are skipped.
                    if (vp.getCurrentItem() == vp.getAdapter().getCount() - 1) {

                        vp.setCurrentItem(0, false);
                    }
                    else {

                        vp.setCurrentItem(vp.getCurrentItem() + 1, false);
                    }
                }
            }

            // The runnable reposts itself, so ticks continue until stopTick removes it.
            mHandler.postDelayed(this, IMG_PRESENTATION_PERIOD_TIME);
        }
    };

    /**
     * Inner pagers of the cards currently instantiated: added in instantiateItem, removed in
     * destroyItem.
     */
    private List<ViewPager> mViewPagerList;

    public PrivateAreaPagerAdapter(Context context,
            List<PrivateAreaPagerItem> itemList,
            ActivityCallback activityCallback) {

        super(context, 0);

        mActivityCallback = activityCallback;

        mItemList = itemList;

        mViewPagerList = new LinkedList<ViewPager>();
    }

    /**
     * The first tick comes one full period (3500 ms) after the call. Each call starts its own
     * self-reposting chain; stopTick's removeCallbacks drops every pending post of the runnable,
     * ending all chains.
     */
    public void startTick() {

        mHandler.postDelayed(mTickEvent, IMG_PRESENTATION_PERIOD_TIME);
    }

    public void stopTick() {

        mHandler.removeCallbacks(mTickEvent);
    }

    @Override
    public int getCount() {

        return mItemList == null ? 0 : mItemList.size();
    }

    @Override
    protected int getItemResourceId(int position) {

        return R.layout.item_pager_private_area_1;
    }

    @Override
    public Object instantiateItem(View collection, int position) {

        // I dati da rappresentare
        final PrivateAreaPagerItem item = mItemList.get(position);

        // La view da animare
        View v = (View) super.instantiateItem(collection, position);

        ViewGroup offerUpperLayout
            = (ViewGroup) v.findViewById(R.id.ip_self_goal_container);

        // E' sempre visibile
        offerUpperLayout.setVisibility(View.VISIBLE);

        // settiamo l'opacità per il fade in/out tra le varie schede IpSelf
        offerUpperLayout.setAlpha(item.alphaValue);

        ImageView statusIcon
            = (ImageView) v.findViewById(R.id.reserved_area_ip_self_status_icon);

        // Unlocked hides the icon, completed and locked show their drawables; any other status
        // leaves the icon as inflated.
        if (item.status.equals(OFFER_STATUS_UNLOCKED)) {

            statusIcon.setVisibility(View.GONE);
        }
        else if (item.status.equals(OFFER_STATUS_COMPLETED)) {

            statusIcon.setVisibility(View.VISIBLE);

            statusIcon.setImageDrawable(v
                    .getResources()
                    .getDrawable(R.drawable.conferma));
        }
        else if (item.status.equals(OFFER_STATUS_LOCKED)) {

            statusIcon.setVisibility(View.VISIBLE);

            statusIcon.setImageDrawable(v
                    .getResources()
                    .getDrawable(R.drawable.blocco));
        }

        TextView tvCardValueCurrentView
            = (TextView) v.findViewById(R.id.card_value_current);
        TextView tvCardValueTotView
            = (TextView) v.findViewById(R.id.card_value_tot);

        // The empty-string concatenation turns the int into text; passing the int straight to
        // setText would be read as a string resource id.
        tvCardValueCurrentView.setText("" + (item.valueCurrent));
        tvCardValueTotView.setText("" + (item.valueTot));

        // Prendo il viewPager e l'adapter relativo
        // che gestisce l'animazione delle immagini della singola scheda ad ogni
        // tick
        final StaticViewPager viewPager = (StaticViewPager) v
                .findViewById(R.id.reserved_area_ip_self_page_1_pager);

        // A fresh inner adapter is made for every card instantiation, over that item's own prize
        // list.
        final PrivateAreaPage1PagerAdapter adapter = new PrivateAreaPage1PagerAdapter(
                mContext,
                item.imgList,
                mActivityCallback);

        viewPager.setAdapter(adapter);

        viewPager
                .setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

                    @Override
                    public void onPageSelected(int position) {

                        viewPager.setAlpha(0f);

                        viewPager
                                .animate().alpha(1f)
                                .setDuration(IMG_PRESENTATION_PERIOD_TIME)
                                .setListener(null)
                                .start();
                    };

                });

        // Inserisce il ViewPager nella lista per la gestione del tick
        mViewPagerList.add(viewPager);

        // make panel clickable
        v.findViewById(R.id.clickable_area)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // The inner pager's current page selects the prize; the dialog opens only
                        // if that index is inside the prize list and both codes are present,
                        // otherwise the click does nothing.
                        int itemClicked = viewPager.getCurrentItem();

                        // show info dialog on user click
                        if (item.imgList.size() > itemClicked &&
                            item.imgList.get(itemClicked).getPrizeCode() != null &&
                            item.imgList.get(itemClicked).getCatalogCode() != null) {

                            mActivityCallback
                                    .showInfoDialog(
                                            item.imgList.get(itemClicked).getPrizeCode(),
                                            item.imgList.get(itemClicked).getCatalogCode(),
                                            "SELF",
                                            "home");
                        }
                    }
                });

        // percentage
        ImageView fuelStateImageView = (ImageView) v
                .findViewById(R.id.fuel_amount_state);
        int stateImgId = Utils.getFuelStateResId(item.percentage);
        fuelStateImageView.setImageResource(stateImgId);

        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // the destroyed card's inner pager leaves the tick list
        mViewPagerList.remove(((View) object).findViewById(R.id.reserved_area_ip_self_page_1_pager));
        super.destroyItem(container, position, object);
    }

}
