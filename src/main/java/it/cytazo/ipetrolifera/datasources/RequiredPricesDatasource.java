/*
 * Fetches a JSON image catalogue from the loyalty service-coupon URL through the inherited loader
 * and pairs each voucher with the catalogue item that describes it. getRequiredPrices hands
 * getImageDatasource a callback. When the catalogue arrives, each voucher is tested against the
 * items in order by isItemAssociated, which writes the title, the voucher and the big image URL
 * into a RequiredPrice. Every voucher yields exactly one entry: a matched one with title and
 * image, or a bare one holding only the voucher. The list keeps the voucher order and goes to the
 * listener if one is set.
 */
package it.cytazo.ipetrolifera.datasources;

import android.os.Handler;
import android.support.v4.app.FragmentManager;

import it.cytazo.ipetrolifera.common.ActivityCallback;
import it.cytazo.ipetrolifera.constants.Constants;
import it.cytazo.ipetrolifera.net.model.Response.GenericImageDatasourceResponse;
import it.cytazo.ipetrolifera.net.model.Response.GetVouchersResponse;
import it.cytazo.ipetrolifera.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RequiredPricesDatasource extends GenericImageDatasource
{
    /**
     * Built when the class loads; the private constructor keeps it the only instance.
     */
    private static RequiredPricesDatasource ourInstance = new RequiredPricesDatasource();

    public static RequiredPricesDatasource getInstance()
    {
        return ourInstance;
    }


    private RequiredPricesDatasource() {}


    /**
     * Returns at once; the listener is called later from the catalogue callback with one
     * RequiredPrice per voucher.
     */
    public void getRequiredPrices( final List<GetVouchersResponse.Voucher> vouchers,
                                   final FragmentManager fm,
                                   final ActivityCallback activityCallback,
                                   final Handler handler,
                                   final OnRequiredPriceLoadListener onRequiredPriceLoadListener )
    {
        getImageDatasource( Constants.LOYALTY_SERV_COUPON_URL + "?format=json", fm, activityCallback, handler, new OnImageDataSourceRetrievedListener()
        {
            @Override
            public void onDataLoaded( GenericImageDatasourceResponse genericImageDatasourceResponse )
            {
                List<RequiredPrice> requiredPrices = new ArrayList<RequiredPrice>();

                // A missing catalogue matches no voucher, so each one gets a bare entry.
                List<GenericImageDatasourceResponse.Item> items = new ArrayList<GenericImageDatasourceResponse.Item>();
                if( genericImageDatasourceResponse != null && genericImageDatasourceResponse.getItems() != null )
                    items = genericImageDatasourceResponse.getItems();


                // For example, vouchers V1 and V2 where only V1 has a matching item give [{V1,
                // title, imgUrlBig}, {V2}], so the list size equals the voucher count.
                for( int j = 0; j < vouchers.size(); j++ )
                {
                    boolean isAssociated = false;

                    // isItemAssociated writes into this object on every item it tries, so after a
                    // failed search it may hold another item's title; that is why a fresh object
                    // is used below instead.
                    RequiredPrice requiredPrice = new RequiredPrice();

                    for( int i = 0; i < items.size(); i++ )
                    {
                        if( isItemAssociated( items.get( i ), vouchers.get( j ), requiredPrice ) )
                        {
                            requiredPrices.add( requiredPrice );

                            isAssociated = true;

                            break;
                        }
                    }

                    if( !isAssociated )
                    {
                        // This entry carries only the voucher; its title and image stay null.
                        RequiredPrice voucherPrice = new RequiredPrice();

                        voucherPrice.setVoucher( vouchers.get( j ) );

                        requiredPrices.add( voucherPrice );
                    }
                }


                if( onRequiredPriceLoadListener != null )
                {
                    onRequiredPriceLoadListener.onRequiredPricesLoaded( requiredPrices );
                }
            }
        } );
    }


    /**
     * Returns true when the item's extra fields include a "prizeCode" equal to the voucher's prize
     * code, a "catalogCode" equal to its catalog code, and any field aliased "type", whatever its
     * value. The title and voucher are written into requiredPrice before the check, even when the
     * result is false.
     */
    private boolean isItemAssociated( GenericImageDatasourceResponse.Item item, GetVouchersResponse.Voucher voucher, RequiredPrice requiredPrice )
    {
        if( item == null )
        {
            return false;
        }

        List<GenericImageDatasourceResponse.Item.ExtraField> fields = item.getExtra_fields();

        if( fields == null )
        {
            return false;
        }


        requiredPrice.setTitle( item.getTitle() );
        requiredPrice.setVoucher( voucher );


        boolean isPrizeCodePresent = false;
        boolean isCatalogCodePresent = false;

        boolean isPrice = false;


        for( int i = 0; i < fields.size(); i++ )
        {
            if( "prizeCode".equals( fields.get( i ).getAlias() ) && voucher.getPrizeCode().equals( fields.get( i ).getValue() ) )
            {
                isPrizeCodePresent = true;
            }


            if( "catalogCode".equals( fields.get( i ).getAlias() ) && voucher.getCatalogCode().equals( fields.get( i ).getValue() ) )
            {
                isCatalogCodePresent = true;
            }


            // Only the presence of a "type" alias is tested; its value is never read.
            if( "type".equals( fields.get( i ).getAlias() ) )
            {
                isPrice = true;
            }
        }


        if( isPrizeCodePresent && isCatalogCodePresent && isPrice )
        {
            // With several "imgBig" fields the last src wins; with none, the URL stays null.
            for( int i = 0; i < fields.size(); i++ )
            {
                if( "imgBig".equals( fields.get( i ).getAlias() ) )
                {
                    requiredPrice.setImgUrlBig( Utils.getHtmlAttribute( fields.get( i ).getValue(), "img", "src" ) );
                }
            }


            return true;
        }
        else
        {
            return false;
        }
    }


    public interface OnRequiredPriceLoadListener
    {
        void onRequiredPricesLoaded( List<RequiredPrice> requiredPrices );
    }


    /**
     * Pairs one voucher with a catalogue item's title and big image URL. Serializing it also
     * serializes the voucher, so that step succeeds only if the voucher type is serializable too.
     */
    public static class RequiredPrice implements Serializable
    {
        private GetVouchersResponse.Voucher voucher;

        private String title;

        private String imgUrlBig;


        public GetVouchersResponse.Voucher getVoucher()
        {
            return voucher;
        }

        public void setVoucher( GetVouchersResponse.Voucher voucher )
        {
            this.voucher = voucher;
        }

        public String getTitle()
        {
            return title;
        }

        public void setTitle( String title )
        {
            this.title = title;
        }

        public String getImgUrlBig()
        {
            return imgUrlBig;
        }

        public void setImgUrlBig( String imgUrlBig )
        {
            this.imgUrlBig = imgUrlBig;
        }


        @Override
        public String toString()
        {
            return "RequiredPrice{" +
                    "voucher=" + voucher +
                    ", title='" + title + '\'' +
                    ", imgUrlBig='" + imgUrlBig + '\'' +
                    '}';
        }
    }
}
