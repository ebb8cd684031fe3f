/*
 * Posts a self bonus code as JSON through PostRestTask and maps the reply's result code onto the
 * listener's insertSelfBonusCode callbacks. Unlike the ghost variant, it also reports "1104" as a
 * separate token-expired case.
 */
package it.cytazo.ipetrolifera.net.task;

import android.util.Log;

import it.cytazo.ipetrolifera.constants.Constants;
import it.cytazo.ipetrolifera.net.NetworkServiceListener;
import it.cytazo.ipetrolifera.net.model.Request.InsertSelfBonusCodeRequest;
import it.cytazo.ipetrolifera.net.model.Response.InsertSelfBonusCodeResponse;
import it.cytazo.ipetrolifera.parser.JsonParserManager;

public class InsertSelfBonusCodeTask extends PostRestTask<InsertSelfBonusCodeResponse> {

	/**
	 * Stored by reference and serialized at send time inside getParams.
	 */
	private InsertSelfBonusCodeRequest mRequest;
	
	public InsertSelfBonusCodeTask(NetworkServiceListener listener, InsertSelfBonusCodeRequest req) {
		super(Constants.LOYALTY_INSERTSELFBONUSCODE_URL,InsertSelfBonusCodeResponse.class, listener,true);	
		this.mRequest = req;
	}

	@Override
	protected String getParams() {
		Log.d("test_", "insert self sending " + JsonParserManager.getInstance().serialize(mRequest));
		return JsonParserManager.getInstance().serialize(mRequest);
	
	}
	@Override
	protected void contentRetrieved(InsertSelfBonusCodeResponse response) {
		String retCode = response.getResult().getResultCode();
		// "1104" is checked first, so the listener gets insertSelfBonusCodeTokenExpired instead of
		// a generic failure, for example a reply with code "1104" never reaches
		// insertSelfBonusCodeFailed(String).
		if ("1104".equals(retCode)) {
			mListener.insertSelfBonusCodeTokenExpired();
		} else if ("000".equals(retCode)) {
			mListener.insertSelfBonusCodePerformed(response);
		} else {
			// Every code other than "1104" and "000", null included, is handed to the String
			// overload; transport errors use the Throwable and int overloads below.
			mListener.insertSelfBonusCodeFailed(retCode);
		}

	}

	@Override
	protected void handleException(Throwable t) {
		mListener.insertSelfBonusCodeFailed(t);

	}

	@Override
	protected void handleServiceError(int statusCode) {
		mListener.insertSelfBonusCodeFailed(statusCode);

	}

	@Override
	protected void handleNetworkNotAvailable() {
		mListener.insertSelfBonusCodeNetworkNotAvailable();

	}

}
