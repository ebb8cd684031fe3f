/*
 * Fetches a station's price list through GetRestTask, parsed by the inherited serializer, and
 * passes only the pricings of its store detail to the listener.
 */
package it.cytazo.ipetrolifera.net.task;

import it.cytazo.ipetrolifera.net.NetworkServiceListener;
import it.cytazo.ipetrolifera.net.model.ResponseGetStorePrices;

public class GetStorePrices extends GetRestTask<ResponseGetStorePrices> {

	public GetStorePrices(String stationId, NetworkServiceListener listener) {
		super("https://backend.example/AppBE/service/rest/prices/" + stationId, ResponseGetStorePrices.class, listener);
	}

	@Override
	protected void contentRetrieved(ResponseGetStorePrices content) {
		// A null data or store detail makes this chain throw, and GetRestTask then reports it
		// through handleException.
		mListener.getStorePricesPerformed(content.getData().getStoreDetail().getPricings());
	}

	@Override
	protected void handleException(Throwable t) {
		mListener.getStorePricesFailed(t);
	}

	@Override
	protected void handleServiceError(int code) {
		mListener.getStorePricesFailed(code);
	}

	@Override
	protected void handleNetworkNotAvailable() {
		mListener.getStorePricesFailedNetworkNotAvailable();
	}

}
