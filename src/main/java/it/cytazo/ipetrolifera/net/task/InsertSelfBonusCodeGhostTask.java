/*
 * Sends the ghost self bonus code request as a JSON POST through PostRestTask and reports the
 * outcome to the shared NetworkServiceListener. PostRestTask.run calls getParams for the body,
 * then contentRetrieved on an HTTP 200 reply, handleServiceError on any other status,
 * handleNetworkNotAvailable when offline and handleException for anything thrown.
 */
package it.cytazo.ipetrolifera.net.task;

import android.util.Log;

import it.cytazo.ipetrolifera.constants.Constants;
import it.cytazo.ipetrolifera.net.NetworkServiceListener;
import it.cytazo.ipetrolifera.net.model.Request.InsertSelfBonusCodeGhostRequest;
import it.cytazo.ipetrolifera.net.model.Response.InsertSelfBonusCodeGhostResponse;
import it.cytazo.ipetrolifera.parser.JsonParserManager;

public class InsertSelfBonusCodeGhostTask extends PostRestTask<InsertSelfBonusCodeGhostResponse> {

	/**
	 * Held by reference and serialized only when run calls getParams, so changes made to the
	 * request before the task runs are what gets sent.
	 */
	private InsertSelfBonusCodeGhostRequest mRequest;
	
	public InsertSelfBonusCodeGhostTask(NetworkServiceListener listener, InsertSelfBonusCodeGhostRequest req) {
		// The true flag makes the base class send application/json and parse the reply with
		// JsonParserManager.
		super(Constants.LOYALTY_INSERTSELFBONUSCODEGHOST_URL,InsertSelfBonusCodeGhostResponse.class, listener,true);	
		this.mRequest = req;
	}

	@Override
	protected String getParams() {
		Log.d("test_", "insert self sending ghost" + JsonParserManager.getInstance().serialize(mRequest));
		return JsonParserManager.getInstance().serialize(mRequest);
	
	}
	@Override
	protected void contentRetrieved(InsertSelfBonusCodeGhostResponse response) {
		String retCode = response.getResult().getResultCode();
		// Only "000" counts as success; any other code, including null, because equals is called
		// on the literal, goes to the String failure overload.
		if ("000".equals(retCode)) {
			mListener.insertSelfBonusCodeGhostPerformed(response);
		} else {
			mListener.insertSelfBonusCodeGhostFailed(retCode);
		}

	}

	@Override
	protected void handleException(Throwable t) {
		mListener.insertSelfBonusCodeGhostFailed(t);

	}

	@Override
	protected void handleServiceError(int statusCode) {
		mListener.insertSelfBonusCodeGhostFailed(statusCode);

	}

	@Override
	protected void handleNetworkNotAvailable() {
		mListener.insertSelfBonusCodeGhostNetworkNotAvailable();

	}

}
