/*
 * Sends a VerifyMsisdnRequest as a JSON body to the loyalty verify-MSISDN endpoint. It turns the
 * reply's result code, an exception, a service error code or a missing network into one of the
 * listener's verifyMsisdn callbacks.
 */
package it.cytazo.ipetrolifera.net.task;

import android.util.Log;

import it.cytazo.ipetrolifera.constants.Constants;
import it.cytazo.ipetrolifera.net.NetworkServiceListener;
import it.cytazo.ipetrolifera.net.model.Request.VerifyMsisdnRequest;
import it.cytazo.ipetrolifera.net.model.Response.VerifyMsisdnResponse;
import it.cytazo.ipetrolifera.parser.JsonParserManager;

public class VerifyMsisdnTask extends PostRestTask<VerifyMsisdnResponse> {
	
	/**
	 * Request given at construction; it is serialized afresh on every getParams call.
	 */
	private VerifyMsisdnRequest mRequest;

	public VerifyMsisdnTask(NetworkServiceListener listener, VerifyMsisdnRequest req) {
		super(Constants.LOYALTY_VERIFYMSISDN_URL, VerifyMsisdnResponse.class, listener, true);
		mRequest = req;
	}

	@Override
	protected String getParams() {
		// The request is serialized twice, once for the debug log and once for the body. If
		// serialization fails, JsonParserManager returns null for both.
		Log.d("test_", "verifyMsisdn " +JsonParserManager.getInstance().serialize(mRequest));
		return JsonParserManager.getInstance().serialize(mRequest);
	}

	@Override
	protected void contentRetrieved(VerifyMsisdnResponse response) {
		// Code 1104 goes to the token-expired callback, and 000 goes to the success callback with
		// the whole response. Any other code, including null, is passed to verifyMsisdnFailed as a
		// string; the constant-first equals keeps a null code from throwing.
		String retCode = response.getResult().getResultCode();
		if ("1104".equals(retCode)) { // Token scaduto
			mListener.verifyMsisdnTokenExpired();
		} else if ("000".equals(retCode)) {
			mListener.verifyMsisdnPerformed(response);
		} else {
			mListener.verifyMsisdnFailed(retCode);
		}
	}
	
	@Override
	protected void handleException(Throwable exception) {
		mListener.verifyMsisdnFailed(exception);
	}

	@Override
	protected void handleServiceError(int code) {
		mListener.verifyMsisdnFailed(code);
	}

	@Override
	protected void handleNetworkNotAvailable() {
		mListener.verifyMsisdnFailedNetworkNotAvailable();
	}
}
