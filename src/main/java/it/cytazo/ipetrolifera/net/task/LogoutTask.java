/*
 * Sends the logout request as JSON through PostRestTask and splits the reply into token-expired,
 * performed and failed callbacks on the listener.
 */
package it.cytazo.ipetrolifera.net.task;

import it.cytazo.ipetrolifera.constants.Constants;
import it.cytazo.ipetrolifera.net.NetworkServiceListener;
import it.cytazo.ipetrolifera.net.model.Request.LogoutRequest;
import it.cytazo.ipetrolifera.net.model.Response.LogoutResponse;
import it.cytazo.ipetrolifera.parser.JsonParserManager;

public class LogoutTask extends PostRestTask<LogoutResponse> {

	private LogoutRequest mRequest;
	
	public LogoutTask(NetworkServiceListener listener, LogoutRequest req ) {
		super(Constants.LOYALTY_LOGOUT_URL, LogoutResponse.class, listener,true);	
		this.mRequest = req;
	}

	@Override
	protected String getParams() {
		
		return JsonParserManager.getInstance().serialize(mRequest);
	
	}
	@Override
	protected void contentRetrieved(LogoutResponse response) {
		String retCode = response.getResult().getResultCode();
		// Example: code "1104" calls logoutTokenExpired, "000" calls logoutPerformed with the
		// whole response, and anything else, null included, calls logoutFailed(String).
		if ("1104".equals(retCode)) {
			mListener.logoutTokenExpired();
		} else if ("000".equals(retCode)) {
			mListener.logoutPerformed(response);
	
		} else {
			mListener.logoutFailed(retCode);
		}

	}

	@Override
	protected void handleException(Throwable t) {
		// Also reached when a listener callback in contentRetrieved throws, since the base run
		// catches every Throwable around it.
		mListener.logoutFailed(t);

	}

	@Override
	protected void handleServiceError(int statusCode) {
		mListener.logoutFailed(statusCode);

	}

	@Override
	protected void handleNetworkNotAvailable() {
		mListener.logoutFailedNetworkNotAvailable();

	}

}
