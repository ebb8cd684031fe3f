/*
 * Feeds an inner ViewPager with one page per prize, each showing the prize's medium image loaded
 * by Universal Image Loader from a fixed base URL plus the prize's image path. The page view comes
 * from the base class, and the image fades in over one second each time a page is created.
 */
package it.cytazo.ipetrolifera.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import it.cytazo.ipetrolifera.R;
import it.cytazo.ipetrolifera.adapters.base.PagerViewAdapter;
import it.cytazo.ipetrolifera.common.ActivityCallback;
import it.cytazo.ipetrolifera.constants.Constants;
import it.cytazo.ipetrolifera.net.model.Response.Prize;

import java.util.List;

public class PrivateAreaPage1PagerAdapter extends PagerViewAdapter {

    private final ActivityCallback mActivityCallback;

    public static class PrivateAreaPage1PagerItem {

        public Prize mPrize1;
        protected Prize mPrize2;

        public PrivateAreaPage1PagerItem(Prize prize1, Prize prize2) {

            mPrize1 = prize1;
            mPrize2 = prize2;
        }
    }

    private final List<Prize> mItemList;

    public PrivateAreaPage1PagerAdapter(Context context,
            List<Prize> itemList,
            ActivityCallback activityCallback) {

        super(context, R.layout.item_pager_private_area_1_sub_pager);

        mItemList = itemList;

        mActivityCallback = activityCallback;
    }

    @Override
    public int getCount() {

        // A null list counts as zero pages, so the pager can be given this adapter before data
        // exists.
        return mItemList == null ? 0 : mItemList.size();
    }

    @Override
    public Object instantiateItem(View collection, int position) {

        View v = (View) super.instantiateItem(collection, position);

        Prize prize = mItemList.get(position);

        ImageView imageFirst = (ImageView) v.findViewById(R.id.image_1);

        ImageLoader.getInstance().displayImage(
                Constants.IPPREMIA_URL
                        + prize.getImgUrlMedium(),
                imageFirst);

        // Animazione di fade in
        imageFirst.setAlpha(0f);
        // setListener(null) clears any listener left on the view's reusable animator by an earlier
        // animation, so none fires at the end of this fade.
        imageFirst.animate().alpha(1f).setDuration(1000).setListener(null).start();

        return v;
    }

}
