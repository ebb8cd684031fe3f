/*
 * Fetches one station's store detail through GetRestTask, parsed by the inherited serializer, and
 * passes the store detail object or the failure kind to the listener.
 */
package it.cytazo.ipetrolifera.net.task;

import it.cytazo.ipetrolifera.net.NetworkServiceListener;
import it.cytazo.ipetrolifera.net.model.ResponseGetStoreDetail;

public class GetStoreDetailTask extends GetRestTask<ResponseGetStoreDetail> {

	public GetStoreDetailTask(String stationId, NetworkServiceListener listener) {
		// The station id is appended to the path as is, so each id gets its own cache file; a null
		// id becomes the text "null".
		super("https://backend.example/AppBE/service/rest/storeDetail/" + stationId, ResponseGetStoreDetail.class, listener);
	}

	@Override
	protected void contentRetrieved(ResponseGetStoreDetail content) {
		mListener.getStoreDetailsPerformed(content.getData().getStoreDetail());
		
	}

	@Override
	protected void handleException(Throwable t) {
		mListener.getStoreDetailsFailed(t);
	}

	@Override
	protected void handleServiceError(int code) {
		mListener.getStoreDetailsFailed(code);
	}

	@Override
	protected void handleNetworkNotAvailable() {
		mListener.getStoreDetailsFailedNetworkNotAvailable();
	}

}
