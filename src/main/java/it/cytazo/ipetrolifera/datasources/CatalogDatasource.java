/*
 * Loads the feed at Constants.LOYALTY_VETRINA_URL through GenericImageDatasource and turns each
 * item into a CatalogLine holding its ids, title, description and big image URL, kept in feed
 * order. Unlike AskPricesDatasource, a null or empty feed ends the load without calling the
 * listener.
 */
package it.cytazo.ipetrolifera.datasources;

import android.os.Handler;
import android.support.v4.app.FragmentManager;

import it.cytazo.ipetrolifera.common.ActivityCallback;
import it.cytazo.ipetrolifera.constants.Constants;
import it.cytazo.ipetrolifera.net.model.Response.GenericImageDatasourceResponse;
import it.cytazo.ipetrolifera.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class CatalogDatasource extends GenericImageDatasource {
    /**
     * Eagerly built singleton, reached through getInstance.
     */
    private static CatalogDatasource ourInstance = new CatalogDatasource();

    public static CatalogDatasource getInstance() {
        return ourInstance;
    }

    private CatalogDatasource() {
    }

    public void getCatalogData(FragmentManager fm, ActivityCallback activityCallback, Handler handler, final OnCatalogLoadListener onCatalogLoadListener) {
        getImageDatasource(Constants.LOYALTY_VETRINA_URL + "?format=json", fm, activityCallback, handler, new OnImageDataSourceRetrievedListener() {
            @Override
            public void onDataLoaded(GenericImageDatasourceResponse genericImageDatasourceResponse) {
                List<CatalogLine> catalog = new ArrayList<>();

                // Returning here skips the listener entirely, so the caller gets no callback for a
                // missing or empty feed, just as it gets none for a failed fetch.
                if(genericImageDatasourceResponse == null || genericImageDatasourceResponse.getItems() == null || genericImageDatasourceResponse.getItems().size() == 0)
                    return;

                List<GenericImageDatasourceResponse.Item> items = genericImageDatasourceResponse.getItems();
                for(int x = 0 ; x < items.size() ; x ++) {
                    CatalogLine catalogLine = new CatalogLine();
                    // fullfillCatalogLine fills the line in place. A null item, or one without
                    // extra fields, leaves every field null, and that blank line is still added.
                    fullfillCatalogLine(items.get(x), catalogLine);
                    if(catalogLine != null) {
                        catalog.add(catalogLine);
                    }
                }

                // When the listener is null, the built list is dropped.
                if(onCatalogLoadListener != null)
                    onCatalogLoadListener.onCatalogLoaded(catalog);
            }
        });
    }

    /**
     * Copies catid, id and title from the item, then scans its extra fields: imgBig gives the src
     * of its img tag and descrizioneVetrina gives the description. When an alias repeats, the last
     * value wins; an item without such a field leaves that property null.
     */
    private void fullfillCatalogLine(GenericImageDatasourceResponse.Item item, CatalogLine catalogLine) {
        if(item == null || item.getExtra_fields() == null)
            return;

        catalogLine.setCatId(item.getCatid());
        catalogLine.setId(item.getId());
        catalogLine.setTitle(item.getTitle());

        List<GenericImageDatasourceResponse.Item.ExtraField> extraFields = item.getExtra_fields();
        for(int x = 0 ; x < extraFields.size() ; x++) {
            if("imgBig".equals(extraFields.get(x).getAlias())) {
                catalogLine.setImgUrlBig(Utils.getHtmlAttribute(extraFields.get(x).getValue(), "img", "src"));
            }

            if("descrizioneVetrina".equals(extraFields.get(x).getAlias())) {
                catalogLine.setDescription(extraFields.get(x).getValue());
            }
        }
    }

    /**
     * Plain holder for one catalog entry; any field may be null when the feed lacks it.
     */
    public static class CatalogLine {
        private String imgUrlBig;
        private String title;
        private String description;
        private String id;
        private String catId;

        public String getImgUrlBig() {
            return imgUrlBig;
        }

        public void setImgUrlBig(String imgUrlBig) {
            this.imgUrlBig = imgUrlBig;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getCatId() {
            return catId;
        }

        public void setCatId(String catId) {
            this.catId = catId;
        }

        @Override
        public String toString() {
            return "CatalogLine{" +
                    "imgUrlBig='" + imgUrlBig + '\'' +
                    ", title='" + title + '\'' +
                    ", description='" + description + '\'' +
                    ", id='" + id + '\'' +
                    ", catId='" + catId + '\'' +
                    '}';
        }
    }

    public interface  OnCatalogLoadListener {
        void onCatalogLoaded(List<CatalogLine> catalogLines);
    }
}
