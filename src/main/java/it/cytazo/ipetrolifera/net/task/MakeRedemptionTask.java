/*
 * Submits a redemption as JSON through PostRestTask and reports the outcome with the
 * makeRedemption callbacks, treating "1104" as token expired and "000" as success.
 */
package it.cytazo.ipetrolifera.net.task;

import android.util.Log;

import it.cytazo.ipetrolifera.constants.Constants;
import it.cytazo.ipetrolifera.net.NetworkServiceListener;
import it.cytazo.ipetrolifera.net.model.Request.MakeRedemptionRequest;
import it.cytazo.ipetrolifera.net.model.Response.MakeRedemptionResponse;
import it.cytazo.ipetrolifera.parser.JsonParserManager;

public class MakeRedemptionTask extends PostRestTask<MakeRedemptionResponse> {

	private MakeRedemptionRequest mRequest;
	
	public MakeRedemptionTask(NetworkServiceListener listener, MakeRedemptionRequest req ) {
		super(Constants.LOYALTY_MAKEREDEMPTION_URL, MakeRedemptionResponse.class, listener,true);	
		this.mRequest = req;
	}

	@Override
	protected String getParams() {
		
		// The request is serialized twice, once for the debug log and once for the returned body.
		Log.d("test_", "makeRedemption request: " + JsonParserManager.getInstance().serialize(mRequest));
		
		return JsonParserManager.getInstance().serialize(mRequest);
	
	}
	@Override
	protected void contentRetrieved(MakeRedemptionResponse response) {
		// getResult must not be null here; if it is, the resulting exception is caught in
		// PostRestTask.run and ends in makeRedemptionFailed(Throwable).
		String retCode = response.getResult().getResultCode();
		if ("1104".equals(retCode)) {
			mListener.makeRedemptionTokenExpired();
		} else if ("000".equals(retCode)) {
			mListener.makeRedemptionPerformed(response);
	
		} else {
			// Covers every code except "1104" and "000", including a null code.
			mListener.makeRedemptionFailed(retCode);
		}

	}

	@Override
	protected void handleException(Throwable t) {
		mListener.makeRedemptionFailed(t);

	}

	@Override
	protected void handleServiceError(int statusCode) {
		mListener.makeRedemptionFailed(statusCode);

	}

	@Override
	protected void handleNetworkNotAvailable() {
		mListener.makeRedemptionNetworkNotAvailable();

	}

}
