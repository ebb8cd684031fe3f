/*
 * Loads the feed at Constants.LOYALTY_SERV_COUPON_URL through GenericImageDatasource and turns its
 * items into PriceToAsk entries, which reach the listener in feed order. An item is kept only when
 * isItemAssociated finds a "type" field equal to "P" with a parseable "value", and isTypeAlitalia
 * finds no "type" field equal to "C". PriceToAsk stores the raw points and sales figures, but its
 * readers swap the two while DateUtils.isXmasTime2016() is true.
 */
package it.cytazo.ipetrolifera.datasources;

import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import it.cytazo.ipetrolifera.common.ActivityCallback;
import it.cytazo.ipetrolifera.constants.Constants;
import it.cytazo.ipetrolifera.net.model.Response.GenericImageDatasourceResponse;
import it.cytazo.ipetrolifera.utils.DateUtils;
import it.cytazo.ipetrolifera.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AskPricesDatasource  extends GenericImageDatasource {
    /**
     * Eagerly built singleton: the private constructor leaves getInstance as the only way to reach
     * it, and the class holds no other state.
     */
    private static AskPricesDatasource ourInstance = new AskPricesDatasource();

    public static AskPricesDatasource getInstance() {
        return ourInstance;
    }

    private AskPricesDatasource() {
    }

    /**
     * The listener is called on every loaded feed. A null or empty response gives an empty list.
     */
    public void getAskablePrices(FragmentManager fm, ActivityCallback activityCallback, Handler handler, final OnPriceToAskLoadListener onPriceToAskLoadListener) {
        // On a cache hit the callback below runs before this method returns; on a failed fetch it
        // never runs, so the listener receives nothing.
        getImageDatasource(Constants.LOYALTY_SERV_COUPON_URL + "?format=json", fm, activityCallback, handler, new OnImageDataSourceRetrievedListener() {
            @Override
            public void onDataLoaded(GenericImageDatasourceResponse genericImageDatasourceResponse) {
                List<PriceToAsk> priceToAsks = new ArrayList<>();

                if(genericImageDatasourceResponse != null && genericImageDatasourceResponse.getItems() != null)
                for(GenericImageDatasourceResponse.Item item : genericImageDatasourceResponse.getItems()) {
                    // A fresh PriceToAsk is made for each item, because isItemAssociated fills it
                    // in place.
                    PriceToAsk priceToAsk = new PriceToAsk();
                    // isTypeAlitalia is checked only after isItemAssociated succeeds, because &&
                    // stops at the first false; an item that holds both a "type" of "P" and a
                    // "type" of "C" is dropped.
                    if(isItemAssociated(item, priceToAsk) && !isTypeAlitalia(item)) {
                        priceToAsks.add(priceToAsk);
                    }
                }

                Log.d("test_", "priceToAsks " + priceToAsks.toString());

                if(onPriceToAskLoadListener != null)
                    onPriceToAskLoadListener.onPriceToAskLoaded(priceToAsks);

            }
        });
    }

    /**
     * Returns the value of the first extra field whose alias is "brand", ignoring case, or "" when
     * the item, its field list or such a field is missing. Unlike the other lookups here, the
     * first match wins and case does not matter.
     */
    private String getBrand(GenericImageDatasourceResponse.Item item) {
        if(item == null || item.getExtra_fields() == null)
            return "";

        for(GenericImageDatasourceResponse.Item.ExtraField extraField : item.getExtra_fields()) {
            if(extraField.getAlias().equalsIgnoreCase("brand")) {
                return extraField.getValue();
            }
        }

        return "";
    }

    /**
     * True when any extra field has alias "type" and value "C". Scanning from the end changes
     * nothing, since one match is enough; a null item or a null field list gives false.
     */
    private boolean isTypeAlitalia(GenericImageDatasourceResponse.Item item) {
        if(item == null)
            return false;

        List<GenericImageDatasourceResponse.Item.ExtraField> extraFields = item.getExtra_fields();
        if(extraFields == null)
            return false;

        for(int z = extraFields.size()-1 ; z > -1 ; z--) {
            if("type".equals(extraFields.get(z).getAlias()) && "C".equals(extraFields.get(z).getValue())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Fills priceToAsk as an out-parameter, and only for items typed "P". On false the caller
     * discards it. When an alias repeats, its last value wins.
     */
    private boolean isItemAssociated(GenericImageDatasourceResponse.Item item, PriceToAsk priceToAsk) {
        if(item == null)
            return false;

        List<GenericImageDatasourceResponse.Item.ExtraField> extraFields = item.getExtra_fields();
        if(extraFields == null) return false;

        // First pass: the item counts as a price if any "type" field equals "P", wherever it sits
        // in the list.
        boolean isaPrice = false;

        for(int z = 0 ; z < extraFields.size() ; z ++) {
            if("type".equals(extraFields.get(z).getAlias()) && "P".equals(extraFields.get(z).getValue())) {
                isaPrice = true;
            }
        }

        if(isaPrice) {
            // Second pass copies the wanted fields. A bad "value" sets isaPrice to false, and a
            // later good one does not set it back, so a single unparseable "value" drops the item.
            // For example, "150" gives 150 points and "abc" drops the item, while an item with no
            // "value" field is kept with 0 points.
            for (int z = 0; z < extraFields.size(); z++) {
                if ("imgBig".equals(extraFields.get(z).getAlias())) {
                    // imgBig holds HTML, and only the src attribute of its img tag is kept.
                    priceToAsk.setImgUrlBig(Utils.getHtmlAttribute(extraFields.get(z).getValue(), "img", "src"));
                }

                if ("value".equals(extraFields.get(z).getAlias())) {
                    // A missing or non-numeric value leaves this item out; the others still load.
                    try {
                        priceToAsk.setPoints(Float.parseFloat(extraFields.get(z).getValue()));
                    } catch (NumberFormatException | NullPointerException e) {
                        isaPrice = false;
                    }
                }

                if ("catalogCode".equals(extraFields.get(z).getAlias())) {
                    priceToAsk.setCatalogCode(extraFields.get(z).getValue());
                }

                if ("prizeCode".equals(extraFields.get(z).getAlias())) {
                    priceToAsk.setPrizeCode(extraFields.get(z).getValue());
                }

                if ("sales".equals(extraFields.get(z).getAlias())) {
                    // A missing or non-numeric sales price leaves sales at 0 and keeps the item.
                    try {
                        priceToAsk.setSales(Float.parseFloat(extraFields.get(z).getValue()));
                    } catch (NumberFormatException | NullPointerException e) {
                    }
                }

                // Runs once per field and stores the same getBrand result each time.
                priceToAsk.setBrand(getBrand(item));
            }

        }

        return isaPrice;
    }

    public static class PriceToAsk implements Serializable {
        private float points;
        private float sales;
        private String imgUrlBig;
        private String catalogCode;
        private String prizeCode;
        private String brand;

        /**
         * Example: with points 100 and sales 80 stored, this returns 80 and getSales returns 100
         * while DateUtils.isXmasTime2016() is true; otherwise both return the stored values.
         */
        public float getPoints() {
            return DateUtils.isXmasTime2016() ? sales : points;
        }

        public void setPoints(float points) {
            this.points = points;
        }

        public float getSales() {
            return DateUtils.isXmasTime2016() ? points: sales;
        }

        public void setSales(float sales) {
            this.sales = sales;
        }

        public String getImgUrlBig() {
            return imgUrlBig;
        }

        public void setImgUrlBig(String imgUrlBig) {
            this.imgUrlBig = imgUrlBig;
        }

        public String getCatalogCode() {
            return catalogCode;
        }

        public void setCatalogCode(String catalogCode) {
            this.catalogCode = catalogCode;
        }

        public String getPrizeCode() {
            return prizeCode;
        }

        public void setPrizeCode(String prizeCode) {
            this.prizeCode = prizeCode;
        }

        public String getBrand() {
            return brand;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        @Override
        public String toString() {
            // Applies the same swap as the getters, so the logged values match what callers read.
            return "PriceToAsk{" +
                    "points=" + (DateUtils.isXmasTime2016() ? sales : points) +
                    ", imgUrlBig='" + imgUrlBig + '\'' +
                    ", catalogCode='" + catalogCode + '\'' +
                    ", prizeCode='" + prizeCode + '\'' +
                    ", brand='" + brand + '\'' +
                    ", sales='" + (DateUtils.isXmasTime2016() ? points : sales) + '\'' +
                    '}';
        }
    }

    public interface  OnPriceToAskLoadListener {
        void onPriceToAskLoaded(List<PriceToAsk> priceToAsks);
    }
}
