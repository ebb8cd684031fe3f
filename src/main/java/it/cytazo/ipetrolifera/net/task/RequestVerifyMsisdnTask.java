/*
 * Requests MSISDN verification through PostRestTask as JSON and routes the reply by result code:
 * "1104" to token expired, "000" to performed, anything else to a String failure.
 */
package it.cytazo.ipetrolifera.net.task;

import android.util.Log;

import it.cytazo.ipetrolifera.constants.Constants;
import it.cytazo.ipetrolifera.net.NetworkServiceListener;
import it.cytazo.ipetrolifera.net.model.Request.RequestVerifyMsisdnRequest;
import it.cytazo.ipetrolifera.net.model.Response.RequestVerifyMsisdnResponse;
import it.cytazo.ipetrolifera.parser.JsonParserManager;

/**
 * JSON POST to the MSISDN verification endpoint. Every outcome uses the requestVerifyMsisdn
 * callbacks.
 */
public class RequestVerifyMsisdnTask extends PostRestTask<RequestVerifyMsisdnResponse> {

	/**
	 * Held by reference and serialized when getParams is called from run.
	 */
	private RequestVerifyMsisdnRequest mRequest;
	
	public RequestVerifyMsisdnTask(NetworkServiceListener listener, RequestVerifyMsisdnRequest req ) {
		// The true flag makes PostRestTask send application/json and parse the reply with
		// JsonParserManager into RequestVerifyMsisdnResponse.
		super(Constants.LOYALTY_REQUESTVERIFYMSISDN_URL, RequestVerifyMsisdnResponse.class, listener,true);	
		this.mRequest = req;
	}

	@Override
	protected String getParams() {
		
		// Serializes the request a first time only to log it; the body comes from the second call.
		Log.d("test_", "verifyMsisdn " + JsonParserManager.getInstance().serialize(mRequest));
		return JsonParserManager.getInstance().serialize(mRequest);
	
	}
	@Override
	protected void contentRetrieved(RequestVerifyMsisdnResponse response) {
		// A reply without a result throws here; the base run catches it and calls
		// requestVerifyMsisdnFailed(Throwable).
		String retCode = response.getResult().getResultCode();
		// Example: "1104" gives requestVerifyMsisdnTokenExpired, "000" gives
		// requestVerifyMsisdnPerformed, and "999" or null gives requestVerifyMsisdnFailed with
		// that code.
		if ("1104".equals(retCode)) {
			mListener.requestVerifyMsisdnTokenExpired();
		} else if ("000".equals(retCode)) {
			mListener.requestVerifyMsisdnPerformed(response);
	
		} else {
			mListener.requestVerifyMsisdnFailed(retCode);
		}

	}

	@Override
	protected void handleException(Throwable t) {
		mListener.requestVerifyMsisdnFailed(t);

	}

	@Override
	protected void handleServiceError(int statusCode) {
		// Any status other than 200 reported by PostRestTask.run.
		mListener.requestVerifyMsisdnFailed(statusCode);

	}

	@Override
	protected void handleNetworkNotAvailable() {
		// Called before any body is built, when Utils.isConnected returns false.
		mListener.requestVerifyMsisdnFailedNetworkNotAvailable();

	}

}
