/*
 * Matches vouchers against the feed at Constants.LOYALTY_SELF_COUPON_URL and returns one MyCoupon
 * per voucher. Each MyCoupon takes its big and medium image URLs from the first feed item whose
 * prizeCode and catalogCode fields both equal the voucher's. The feed comes through
 * GenericImageDatasource, so a cached feed answers at once and a failed fetch leaves the listener
 * uncalled.
 */
package it.cytazo.ipetrolifera.datasources;

import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import it.cytazo.ipetrolifera.common.ActivityCallback;
import it.cytazo.ipetrolifera.constants.Constants;
import it.cytazo.ipetrolifera.net.model.Response.GenericImageDatasourceResponse;
import it.cytazo.ipetrolifera.net.model.Response.GetVouchersResponse;
import it.cytazo.ipetrolifera.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyCouponDatasource extends GenericImageDatasource {
    /**
     * Eagerly built singleton, reached through getInstance; it keeps no state between calls.
     */
    private static MyCouponDatasource ourInstance = new MyCouponDatasource();

    public static MyCouponDatasource getInstance() {
        return ourInstance;
    }

    private MyCouponDatasource() {
    }

    /**
     * vouchers must be non-null. When the feed has items, the output holds exactly one MyCoupon
     * per voucher, in voucher order. A null or empty feed gives one bare entry per voucher.
     */
    public void getMyCoupons(final List<GetVouchersResponse.Voucher> vouchers, FragmentManager fm, ActivityCallback activityCallback, Handler handler, final OnMyCouponLoadListener onMyCouponLoadListener) {
        getImageDatasource(Constants.LOYALTY_SELF_COUPON_URL + "?format=json", fm, activityCallback, handler, new OnImageDataSourceRetrievedListener() {
            @Override
            public void onDataLoaded(GenericImageDatasourceResponse genericImageDatasourceResponse) {
                List<MyCoupon> myCoupons = new ArrayList<>();

                // A missing feed matches no voucher, so each one gets a bare entry.
                List<GenericImageDatasourceResponse.Item> items = new ArrayList<>();
                if(genericImageDatasourceResponse != null && genericImageDatasourceResponse.getItems() != null)
                    items = genericImageDatasourceResponse.getItems();

                for(int y = 0 ; y < vouchers.size() ; y ++) {
                    boolean isAssociated = false;
                    // One candidate per voucher. isItemAssociated changes it only on a match, so
                    // trying it against items that do not match leaves it blank.
                    MyCoupon myCoupon = new MyCoupon();

                    for(int x = 0 ; x < items.size() ; x ++) {
                        if(isItemAssociated(items.get(x), vouchers.get(y), myCoupon)) {
                            myCoupons.add(myCoupon);
                            isAssociated = true;
                            // The first matching item wins and later items that also match are
                            // ignored, which keeps the output at one entry per voucher.
                            break;
                        }
                    }

                    if(!isAssociated) {
                        // keep the voucher even when no image is linked to it
                        MyCoupon voucherCoupon = new MyCoupon();
                        voucherCoupon.setVoucher(vouchers.get(y));
                        myCoupons.add(voucherCoupon);
                    }
                }

                if(onMyCouponLoadListener != null) {
                    Log.d("test_", "myCoupons " + myCoupons);
                    onMyCouponLoadListener.onMyCouponLoaded(myCoupons);
                }
            }
        });
    }

    /**
     * Matches when the fields include a prizeCode equal to voucher.getPrizeCode() and a
     * catalogCode equal to voucher.getCatalogCode(), as separate fields in any order. Example: a
     * voucher with prize code A1 and catalog code C9 matches an item carrying prizeCode=A1 and
     * catalogCode=C9, but not one carrying prizeCode=A1 and catalogCode=C8. On a match it fills
     * myCoupon and returns true; otherwise it leaves myCoupon untouched.
     */
    private boolean isItemAssociated(GenericImageDatasourceResponse.Item item, GetVouchersResponse.Voucher voucher, MyCoupon myCoupon) {
        if(item == null)
            return false;

        List<GenericImageDatasourceResponse.Item.ExtraField> extraFields = item.getExtra_fields();
        if(extraFields == null) return false;

        boolean isPrizeCodePresent = false;
        boolean isCatalogCodePresent = false;
        // The flags are never cleared, so when aliases repeat, one equal field of each kind is
        // enough.
        for(int z = 0 ; z < extraFields.size() ; z++) {
            if("prizeCode".equals(extraFields.get(z).getAlias()) && voucher.getPrizeCode().equals(extraFields.get(z).getValue())) {
                isPrizeCodePresent = true;
            }

            if("catalogCode".equals(extraFields.get(z).getAlias()) && voucher.getCatalogCode().equals(extraFields.get(z).getValue())) {
                isCatalogCodePresent = true;
            }
        }

        if(isPrizeCodePresent && isCatalogCodePresent) {
            myCoupon.setVoucher(voucher);
            // imgBig and imgMedium hold HTML, and only the src of each img tag is kept; when an
            // alias repeats, its last value wins.
            for(int z = 0 ; z < extraFields.size() ; z++) {
                if("imgBig".equals(extraFields.get(z).getAlias()))
                    myCoupon.setImgUrlBig(Utils.getHtmlAttribute(extraFields.get(z).getValue(), "img", "src"));

                if("imgMedium".equals(extraFields.get(z).getAlias()))
                    myCoupon.setImgUrlMedium(Utils.getHtmlAttribute(extraFields.get(z).getValue(), "img", "src"));
            }

            return true;
        }

        return false;
    }

    /**
     * Every MyCoupon that getMyCoupons produces carries its voucher; the image URLs stay null when
     * no feed item matched.
     */
    public static class MyCoupon implements Serializable {
        private GetVouchersResponse.Voucher voucher;
        private String imgUrlBig;
        private String imgUrlMedium;

        public GetVouchersResponse.Voucher getVoucher() {
            return voucher;
        }

        public void setVoucher(GetVouchersResponse.Voucher voucher) {
            this.voucher = voucher;
        }

        public String getImgUrlBig() {
            return imgUrlBig;
        }

        public void setImgUrlBig(String imgUrlBig) {
            this.imgUrlBig = imgUrlBig;
        }

        public String getImgUrlMedium() {
            return imgUrlMedium;
        }

        public void setImgUrlMedium(String imgUrlMedium) {
            this.imgUrlMedium = imgUrlMedium;
        }

        @Override
        public String toString() {
            return "MyCoupon{" +
                    "voucher=" + voucher +
                    ", imgUrlBig='" + imgUrlBig + '\'' +
                    ", imgUrlMedium='" + imgUrlMedium + '\'' +
                    '}';
        }
    }

    public interface  OnMyCouponLoadListener {
        void onMyCouponLoaded(List<MyCoupon> myCoupons);
    }
}
