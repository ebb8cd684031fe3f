/*
 * Loads the store list through GetRestTask, parsed by the inherited serializer, and hands the
 * stores to the listener after normalizing the response.
 */
package it.cytazo.ipetrolifera.net.task;

import it.cytazo.ipetrolifera.net.NetworkServiceListener;
import it.cytazo.ipetrolifera.net.model.ResponseGetStores;

public class GetStoresTask extends GetRestTask<ResponseGetStores> {

	public GetStoresTask(NetworkServiceListener listener) {
		super("https://backend.example/AppBE/service/rest/stores", ResponseGetStores.class, listener);

	}

	@Override
	protected void contentRetrieved(ResponseGetStores content) {
		// normalize is applied to cached and fresh responses alike, before the stores are read
		// from getData.
		content.normalize();
		mListener.getStoresPerformed(content.getData().getStores());
	}

	@Override
	protected void handleException(Throwable t) {
		mListener.getStoresFailed(t);

	}

	@Override
	protected void handleServiceError(int code) {
		mListener.getStoresFailed(code);

	}

	@Override
	protected void handleNetworkNotAvailable() {
		mListener.getStoresFailedNetworkNotAvailable();

	}

}
