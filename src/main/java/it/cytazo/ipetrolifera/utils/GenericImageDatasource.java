/*
 * Fetches a generic image datasource over the network and turns it into coupon image links by
 * matching each voucher to a response item. getMyCoupons calls getImageDatasource with a fixed
 * URL, and a successful response goes back through OnImageDataSourceRetrievedListener. Failures
 * (an exception, an error status code or no network) are passed to
 * RemoteCallbackHelper.manageCallFailure instead, so the caller's listener is not called in those
 * cases. The single instance is created when the class loads and keeps no state between calls.
 */
package it.cytazo.ipetrolifera.utils;

import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import it.cytazo.ipetrolifera.ApiApplication;
import it.cytazo.ipetrolifera.R;
import it.cytazo.ipetrolifera.common.ActivityCallback;
import it.cytazo.ipetrolifera.constants.Constants;
import it.cytazo.ipetrolifera.helper.RemoteCallbackHelper;
import it.cytazo.ipetrolifera.net.NetworkService;
import it.cytazo.ipetrolifera.net.NetworkServiceListener;
import it.cytazo.ipetrolifera.net.model.Response.GenericImageDatasourceResponse;
import it.cytazo.ipetrolifera.net.model.Response.GetVouchersResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton che si occupa di ritornare un oggetto GenericImageDatasourceResponse, in base al proprio indirizzo url.
 */
public class GenericImageDatasource {

    /**
     * Built eagerly when the class loads, so getInstance never returns null and needs no locking.
     */
    private static GenericImageDatasource ourInstance = new GenericImageDatasource();

    public static GenericImageDatasource getInstance() {
        return ourInstance;
    }

    public interface OnMyCouponLoadListener {
        void onMyCouponLoaded(List<MyCoupon> myCouponList);
    }

    /**
     * The private constructor leaves ourInstance as the only instance.
     */
    private GenericImageDatasource() {}

    /**
     * Holds one matched voucher; an image URL stays null when its extra field is absent.
     */
    public static class MyCoupon {

        private String voucherCode, imgUrlBig, imgUrlMedium;

        public String getVoucherCode() {
            return this.voucherCode;
        }

        public void setVoucherCode(String voucherCode) {
            this.voucherCode = voucherCode;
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
                    "voucherCode='" + voucherCode + '\'' +
                    ", imgUrlBig='" + imgUrlBig + '\'' +
                    ", imgUrlMedium='" + imgUrlMedium + '\'' +
                    '}';
        }
    }

    /**
     * The result arrives only asynchronously through the listener; a null listener makes success a
     * no-op, while failures are still reported through fm, handler and activityCallback.
     */
    public void getImageDatasource(String url, final FragmentManager fm, final ActivityCallback activityCallback, final Handler handler,
                                   final OnImageDataSourceRetrievedListener onImageDataSourceRetrievedListener) {
        NetworkService.getInstance().getGenericImageDatasource(url, new NetworkServiceListener() {
            @Override
            public void getGenericImageDatasourcePerformed(GenericImageDatasourceResponse genericImageDatasourceResponse) {
                if (onImageDataSourceRetrievedListener != null) {
                    onImageDataSourceRetrievedListener.onDataLoaded(genericImageDatasourceResponse);
                }
            }

            @Override
            public void getGenericImageDatasourceFailed(Throwable throwable) {
                RemoteCallbackHelper.manageCallFailure(throwable.getMessage(), fm, handler, activityCallback);
            }

            @Override
            public void getGenericImageDatasourceFailed(int errorCode) {
                // With no exception to read, the message is built from the code, e.g. 404 gives
                // "statusCode 404".
                RemoteCallbackHelper.manageCallFailure("statusCode " + errorCode, fm, handler, activityCallback);
            }

            @Override
            public void getGenericImageDatasourceNetworkNotAvailable() {
                // The no-network message comes from the app's string resources through the
                // application context.
                final String errorMsg = ApiApplication.getContext().getResources().getString(R.string.error_connection_label);
                RemoteCallbackHelper.manageCallFailure(errorMsg, fm, handler, activityCallback);
            }
        });
    }

    /**
     * Ottiene i link alle immagini dei coupon contenuti nella lista {@code vouchers}
     */
    public void getMyCoupons(final List<GetVouchersResponse.Voucher> vouchers, final FragmentManager fm, final ActivityCallback activityCallback, final Handler handler,
                             final OnMyCouponLoadListener onMyCouponLoadListener) {

        // The coupon datasource is always requested as JSON by appending the query to the fixed
        // URL.
        getImageDatasource(Constants.LOYALTY_SELF_COUPON_URL + "?format=json", fm, activityCallback, handler, new OnImageDataSourceRetrievedListener() {
            @Override
            public void onDataLoaded(GenericImageDatasourceResponse genericImageDatasourceResponse) {

                final List<MyCoupon> myCouponList = new ArrayList<>();

                // A null response or one without items matches no voucher: the list stays empty.
                List<GenericImageDatasourceResponse.Item> items = new ArrayList<>();
                if (genericImageDatasourceResponse != null && genericImageDatasourceResponse.getItems() != null) {
                    items = genericImageDatasourceResponse.getItems();
                }

                // Controllo l'associazione tra voucher e item
                for (int j = 0; j < vouchers.size(); j++) {
                    // The break makes each voucher yield at most one coupon, taken from the first
                    // matching item; e.g. with 2 vouchers and 3 items, if voucher 0 matches item 1
                    // and voucher 1 matches none, the list holds one coupon. A fresh MyCoupon is
                    // made per item because isItemAssociated fills it only on a match.
                    for (int i = 0; i < items.size(); i++) {
                        MyCoupon myCoupon = new MyCoupon();
                        if (isItemAssociated(items.get(i), vouchers.get(j), myCoupon)) {
                            myCouponList.add(myCoupon);

                            Log.d("test_", "myCoupon " + myCoupon);
                            break;
                        }
                    }
                }

                // Called even when nothing matched, so the listener may receive an empty list.
                if (onMyCouponLoadListener != null) {
                    onMyCouponLoadListener.onMyCouponLoaded(myCouponList);
                }
            }
        });
    }

    /**
     * Returns true only when the item's extra fields match both codes of the voucher, and only
     * then writes into myCoupon; a null item or null extra field list gives false.
     */
    private boolean isItemAssociated(GenericImageDatasourceResponse.Item item, GetVouchersResponse.Voucher voucher, MyCoupon myCoupon) {
        if (item == null) {
            return false;
        }

        List<GenericImageDatasourceResponse.Item.ExtraField> extraFieldList = item.getExtra_fields();

        if (extraFieldList == null) {
            return false;
        }

        // Each flag may be set by any field in any order, so one field with a matching prizeCode
        // alone is not enough.
        boolean prizeCodeValid = false, catalogCodeValid = false;

        for (int k = 0; k < extraFieldList.size(); k++) {

            if ("prizeCode".equals(extraFieldList.get(k).getAlias()) &&
                    voucher.getPrizeCode().equals(extraFieldList.get(k).getValue())) {
                prizeCodeValid = true;
            }

            if ("catalogCode".equals(extraFieldList.get(k).getAlias()) &&
                    voucher.getCatalogCode().equals(extraFieldList.get(k).getValue())) {
                catalogCodeValid = true;
            }
        }

        if (prizeCodeValid && catalogCodeValid) {
            myCoupon.setVoucherCode(voucher.getVoucherCode());

            // estraggo gli url delle immagini dal tag html contenuto nei campi
            for (int k = 0; k < extraFieldList.size(); k++) {
                if ("imgBig".equals(extraFieldList.get(k).getAlias())) {
                    myCoupon.setImgUrlBig(Utils.getHtmlAttribute(extraFieldList.get(k).getValue(), "img", "src"));
                }
                if ("imgMedium".equals(extraFieldList.get(k).getAlias())) {
                    myCoupon.setImgUrlMedium(Utils.getHtmlAttribute(extraFieldList.get(k).getValue(), "img", "src"));
                }
            }
            return true;
        }

        return false;
    }

    /**
     * Receives the raw response, possibly null; getMyCoupons supplies its own implementation to do
     * the matching.
     */
    public interface OnImageDataSourceRetrievedListener {
        void onDataLoaded(GenericImageDatasourceResponse genericImageDatasourceResponse);
    }
}
