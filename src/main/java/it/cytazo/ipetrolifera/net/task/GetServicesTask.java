/*
 * Loads the services list through GetRestTask, using the inherited serializer since the
 * three-argument constructor leaves JSON parsing off, and passes the services to the listener.
 */
package it.cytazo.ipetrolifera.net.task;

import it.cytazo.ipetrolifera.net.NetworkServiceListener;
import it.cytazo.ipetrolifera.net.model.ResponseGetServices;

public class GetServicesTask extends GetRestTask<ResponseGetServices> {

	public GetServicesTask(NetworkServiceListener listener) {
		super("https://backend.example/AppBE/service/rest/servicesList", ResponseGetServices.class, listener);
		
	}

	@Override
	protected void contentRetrieved(ResponseGetServices content) {
		// normalize runs before getData is read, whether the response came from the network or the
		// cache file.
		content.normalize();
		mListener.getServicesPerformed(content.getData().getServices());
	}

	@Override
	protected void handleException(Throwable t) {
		mListener.getServicesFailed(t);
	}

	@Override
	protected void handleServiceError(int code) {
		mListener.getServicesFailed(code);

	}

	@Override
	protected void handleNetworkNotAvailable() {
		mListener.getServicesFailedNetworkNotAvailable();
	}

}
