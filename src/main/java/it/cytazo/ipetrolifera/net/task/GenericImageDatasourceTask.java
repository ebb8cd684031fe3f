/*
 * Fetches a caller-supplied data-source URL through GetRestTask, which may answer from the network
 * or from its cache file, and passes the parsed object or the kind of failure to the matching
 * listener callback.
 */
package it.cytazo.ipetrolifera.net.task;

import it.cytazo.ipetrolifera.net.NetworkServiceListener;
import it.cytazo.ipetrolifera.net.model.Response.GenericImageDatasourceResponse;

public class GenericImageDatasourceTask   extends GetRestTask<GenericImageDatasourceResponse> {


	public GenericImageDatasourceTask(String datasource_url, NetworkServiceListener listener) {
		// The final true selects the JSON parser in GetRestTask.run, both for fresh bodies and for
		// cached ones.
		super(datasource_url, GenericImageDatasourceResponse.class, listener, true);
	}

	@Override
	protected void contentRetrieved(GenericImageDatasourceResponse content) {
		mListener.getGenericImageDatasourcePerformed(content);
	}

	@Override
	protected void handleException(Throwable t) {
		mListener.getGenericImageDatasourceFailed(t);

	}

	@Override
	protected void handleServiceError(int code) {
		mListener.getGenericImageDatasourceFailed(code);
	}

	@Override
	protected void handleNetworkNotAvailable() {
		mListener.getGenericImageDatasourceNetworkNotAvailable();
	}
}
