/*
 * Loads a JSON catalogue of image items from the loyalty coupon URL through the inherited image
 * loader, matches each given prize against it and reports the matches to a listener.
 * getTargetPrices gives getImageDatasource an anonymous callback. When that callback fires, each
 * prize is tested against the items in order by isItemAssociated, which fills a fresh Prize with
 * the prize's codes and the medium image's src. Only prizes whose prize code and catalog code both
 * appear on a single item reach the result, which keeps the order of the input list. The single
 * instance is built eagerly and holds no state of its own.
 */
package it.cytazo.ipetrolifera.datasources;

import android.os.Handler;
import android.support.v4.app.FragmentManager;

import it.cytazo.ipetrolifera.common.ActivityCallback;
import it.cytazo.ipetrolifera.constants.Constants;
import it.cytazo.ipetrolifera.net.model.Response.GenericImageDatasourceResponse;
import it.cytazo.ipetrolifera.net.model.Response.Prize;
import it.cytazo.ipetrolifera.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PrizesDatasource extends GenericImageDatasource
{
    /**
     * Created when the class loads; the private constructor makes this the only instance.
     */
    private static PrizesDatasource ourInstance = new PrizesDatasource();

    public static PrizesDatasource getInstance()
    {
        return ourInstance;
    }


    private PrizesDatasource() {}


    /**
     * Returns at once; the result arrives later through the listener, once the catalogue request
     * completes. A null prizes list is reported as null rather than as an empty list.
     */
    public void getTargetPrices( final List<Prize> prizes,
                                 final FragmentManager fm,
                                 final ActivityCallback activityCallback,
                                 final Handler handler,
                                 final OnTargetPricesLoadListener onTargetPricesLoadListener )
    {
        getImageDatasource( Constants.LOYALTY_SELF_COUPON_URL + "?format=json", fm, activityCallback, handler, new OnImageDataSourceRetrievedListener()
        {
            @Override
            public void onDataLoaded( GenericImageDatasourceResponse genericImageDatasourceResponse )
            {
                if( prizes == null )
                {
                    onTargetPricesLoadListener.onTargetPricesLoaded( null );
                }
                else
                {
                    List<Prize> targetPrizes = new ArrayList<Prize>();

                    // A missing catalogue matches no prize, so the list comes back empty.
                    List<GenericImageDatasourceResponse.Item> items = new ArrayList<GenericImageDatasourceResponse.Item>();
                    if( genericImageDatasourceResponse != null && genericImageDatasourceResponse.getItems() != null )
                        items = genericImageDatasourceResponse.getItems();


                    // For each prize the first matching item wins. For example, prizes A, B and C
                    // where only A and C match give [A', C'], where each entry is a new Prize, not
                    // the input object.
                    for( int j = 0; j < prizes.size(); j++ )
                    {
                        // A new object per prize, so no two result entries are shared; if no item
                        // matches, this object is simply dropped.
                        Prize targetPrize = new Prize();

                        for( int i = 0; i < items.size(); i++ )
                        {
                            if( isItemAssociated( items.get(i), prizes.get( j ), targetPrize ) )
                            {
                                targetPrizes.add( targetPrize );

                                break;
                            }
                        }
                    }


                    if( onTargetPricesLoadListener != null )
                    {
                        onTargetPricesLoadListener.onTargetPricesLoaded( targetPrizes );
                    }
                }
            }
        } );
    }


    /**
     * Returns true only when the item's extra fields hold alias "prizeCode" equal to the prize's
     * code and alias "catalogCode" equal to its catalog code. It writes the codes into targetPrize
     * even when it returns false, and writes the image URL only on a match.
     */
    private boolean isItemAssociated( GenericImageDatasourceResponse.Item item, Prize prize, Prize targetPrize )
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

        if( prize == null )
        {
            return false;
        }


        // The codes are copied before matching, so a target tried against several items always
        // ends up holding this prize's codes.
        targetPrize.setCatalogCode( prize.getCatalogCode() );
        targetPrize.setPrizeCode( prize.getPrizeCode() );


        boolean isPrizeCodePresent = false;
        boolean isCatalogCodePresent = false;


        // The aliases may come in any order, so both flags are gathered over the whole list before
        // deciding.
        for( int i = 0; i < fields.size(); i++ )
        {
            if( "prizeCode".equals( fields.get( i ).getAlias() ) && prize.getPrizeCode().equals( fields.get( i ).getValue() ) )
            {
                isPrizeCodePresent = true;
            }


            if( "catalogCode".equals( fields.get( i ).getAlias() ) && prize.getCatalogCode().equals( fields.get( i ).getValue() ) )
            {
                isCatalogCodePresent = true;
            }
        }


        if( isPrizeCodePresent && isCatalogCodePresent )
        {
            // If there are several "imgMedium" fields, the last one's src is kept; if there is
            // none, the image URL stays unset.
            for( int i = 0; i < fields.size(); i++ )
            {
                if( "imgMedium".equals( fields.get( i ).getAlias() ) )
                {
                    // The field value is HTML; only the src attribute of its img tag is stored.
                    targetPrize.setImgUrlMedium( Utils.getHtmlAttribute( fields.get( i ).getValue(), "img", "src" ) );
                }
            }


            return true;
        }
        else
        {
            return false;
        }
    }


    /**
     * Receives either the matched prizes, possibly none, or null when no prizes were given.
     */
    public interface OnTargetPricesLoadListener
    {
        void onTargetPricesLoaded( List<Prize> targetPrices );
    }
}
