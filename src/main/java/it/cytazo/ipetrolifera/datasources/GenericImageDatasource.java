/*
 * Fetches a JSON image feed by URL. It serves the feed from the SessionDataManager cache when
 * present and otherwise fetches it through NetworkService. A successful fetch is stored under its
 * URL and handed to the listener. Every failure path goes to
 * RemoteCallbackHelper.manageCallFailure instead, and the listener is not called.
 * AskPricesDatasource, CatalogDatasource and MyCouponDatasource extend it and pass their own URLs.
 */
package it.cytazo.ipetrolifera.datasources;

import android.os.Handler;
import android.support.v4.app.FragmentManager;

import it.cytazo.ipetrolifera.SessionDataManager;
import it.cytazo.ipetrolifera.common.ActivityCallback;
import it.cytazo.ipetrolifera.constants.Constants;
import it.cytazo.ipetrolifera.helper.RemoteCallbackHelper;
import it.cytazo.ipetrolifera.net.NetworkService;
import it.cytazo.ipetrolifera.net.NetworkServiceListener;
import it.cytazo.ipetrolifera.net.model.Response.GenericImageDatasourceResponse;

import java.util.HashMap;
import java.util.Map;

public class GenericImageDatasource {
    public void getImageDatasource(final String url, final FragmentManager fm, final ActivityCallback activityCallback, final Handler handler, final OnImageDataSourceRetrievedListener onImageDataSourceRetrievedListener) {

        Map<String, GenericImageDatasourceResponse> datasource = SessionDataManager.getInstance().getDatasource();
        // A stored null response counts as a miss, so it is fetched again. On a hit the listener
        // runs synchronously, before this method returns.
        if(datasource != null && datasource.get(url) != null) {
            onImageDataSourceRetrievedListener.onDataLoaded(datasource.get(url));
            return;
        }

        NetworkService.getInstance().getGenericImageDatasource(url, new NetworkServiceListener() {
            @Override
            public void getGenericImageDatasourcePerformed(GenericImageDatasourceResponse genericImageDatasourceResponse) {
                // SessionDataManager receives a new map that holds only this URL, not the existing
                // map with one entry added.
                Map<String, GenericImageDatasourceResponse> datasource = new HashMap<>();
                datasource.put(url, genericImageDatasourceResponse);
                SessionDataManager.getInstance().setDatasource(datasource);

                if(onImageDataSourceRetrievedListener != null)
                    onImageDataSourceRetrievedListener.onDataLoaded(genericImageDatasourceResponse);
            }

            @Override
            public void getGenericImageDatasourceFailed(Throwable error) {
                // fm, handler and activityCallback are used only on these failure paths, to report
                // the error.
                RemoteCallbackHelper.manageCallFailure(error.getMessage(), fm, handler, activityCallback);
            }

            @Override
            public void getGenericImageDatasourceFailed(int statusCode) {
                RemoteCallbackHelper.manageCallFailure("statusCode " + statusCode, fm, handler, activityCallback);
            }

            @Override
            public void getGenericImageDatasourceNetworkNotAvailable() {
                RemoteCallbackHelper.manageCallFailure(Constants.NO_CONNECTION_ERROR_MSG, fm, handler, activityCallback);
            }
        });
    }

    public interface OnImageDataSourceRetrievedListener {
        void onDataLoaded(GenericImageDatasourceResponse genericImageDatasourceResponse);
    }

}
