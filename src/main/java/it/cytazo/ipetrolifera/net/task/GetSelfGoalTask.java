/*
 * Posts a self-goal request, serialized to JSON in getParams, to the loyalty self-goal URL and
 * turns the reply into a get-self-goal listener callback. The response's result code selects
 * token-expired, performed or failed; errors raised during the call, service error codes and a
 * missing network each map to their own callback.
 */
package it.cytazo.ipetrolifera.net.task;

import it.cytazo.ipetrolifera.constants.Constants;
import it.cytazo.ipetrolifera.net.NetworkServiceListener;
import it.cytazo.ipetrolifera.net.model.Request.GetSelfGoalRequest;
import it.cytazo.ipetrolifera.net.model.Response.GetSelfGoalResponse;
import it.cytazo.ipetrolifera.parser.JsonParserManager;

public class GetSelfGoalTask extends PostRestTask<GetSelfGoalResponse> {
	private GetSelfGoalRequest mRequest;


	public GetSelfGoalTask(NetworkServiceListener listener,GetSelfGoalRequest req) {
		super(Constants.LOYALTY_GETSELFGOAL_URL,GetSelfGoalResponse.class,listener, true);
		mRequest = req;

	}

	@Override
	protected String getParams() {
		return JsonParserManager.getInstance().serialize(mRequest);
		
	}

	@Override
	protected void contentRetrieved(GetSelfGoalResponse content) {
		final String retCode = content.getResult().getResultCode();
		// Codes are compared constant-first, so a null result code ends in getSelfGoalFailed(null)
		// instead of a NullPointerException.
		if("1104".equals(retCode)){
			mListener.getSelfGoalTokenExpired();
		}
		else if ("000".equals(retCode))
			mListener.getSelfGoalPerformed(content);
		else
			mListener.getSelfGoalFailed(retCode);
	}

	@Override
	protected void handleException(Throwable t) {
		mListener.getSelfGoalFailed(t);
	}

	@Override
	protected void handleServiceError(int code) {
		mListener.getSelfGoalFailed(code);
		
	}

	@Override
	protected void handleNetworkNotAvailable() {
		mListener.getSelfGoalNetworkNotAvailable();		
	}

}
