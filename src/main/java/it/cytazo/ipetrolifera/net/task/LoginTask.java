/*
 * Performs the loyalty login as a JSON POST through PostRestTask, forwarding success to
 * loginPerformed and every kind of failure to a loginFailed overload or
 * loginFailedNetworkNotAvailable.
 */
package it.cytazo.ipetrolifera.net.task;

import android.util.Log;

import it.cytazo.ipetrolifera.constants.Constants;
import it.cytazo.ipetrolifera.net.NetworkServiceListener;
import it.cytazo.ipetrolifera.net.model.Request.LoginRequest;
import it.cytazo.ipetrolifera.net.model.Response.LoginResponse;
import it.cytazo.ipetrolifera.parser.JsonParserManager;

public class LoginTask extends PostRestTask<LoginResponse> {

	private LoginRequest mRequest;
	
	public LoginTask(NetworkServiceListener listener, LoginRequest req ) {
		super(Constants.LOYALTY_LOGIN_URL,LoginResponse.class, listener,true);	
		this.mRequest = req;
		Log.d("test_", "LoginTask");
	}

	@Override
	protected String getParams() {
		
		// Called from PostRestTask.run just before the request is sent; the result is encoded as
		// UTF-8 and becomes the POST body.
		return JsonParserManager.getInstance().serialize(mRequest);
	
	}
	@Override
	protected void contentRetrieved(LoginResponse response) {
		String retCode = response.getResult().getResultCode();
		// No token-expired branch here, so a "1104" reply falls into loginFailed(String) like any
		// non-"000" code.
		if ("000".equals(retCode)) {
			mListener.loginPerformed(response);
		} else {
			mListener.loginFailed(retCode);
		}

	}

	@Override
	protected void handleException(Throwable t) {
		mListener.loginFailed(t);

	}

	@Override
	protected void handleServiceError(int statusCode) {
		mListener.loginFailed(statusCode);

	}

	@Override
	protected void handleNetworkNotAvailable() {
		mListener.loginFailedNetworkNotAvailable();

	}

}
