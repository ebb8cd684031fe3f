/*
 * Posts a winnings-counter request, serialized to JSON by getParams, to the loyalty
 * winnings-counter URL and reports the outcome through the get-counter-winning listener callbacks.
 * Only the response's result code decides between token-expired, performed and failed; a thrown
 * error, a service error code and a missing network each reach a failed or network callback
 * instead.
 */
package it.cytazo.ipetrolifera.net.task;

import it.cytazo.ipetrolifera.constants.Constants;
import it.cytazo.ipetrolifera.net.NetworkServiceListener;
import it.cytazo.ipetrolifera.net.model.Request.GetCounterWinningRequest;
import it.cytazo.ipetrolifera.net.model.Response.GetCounterWinningResponse;
import it.cytazo.ipetrolifera.parser.JsonParserManager;

public class GetCounterWinningTask extends PostRestTask<GetCounterWinningResponse> {

	private GetCounterWinningRequest mRequest;

	public GetCounterWinningTask(NetworkServiceListener listener,GetCounterWinningRequest req) {
		super(Constants.LOYALTY_WINNINGS_COUNTER_URL,GetCounterWinningResponse.class,listener, true);
		mRequest = req;
	}

	@Override
	protected String getParams() {
		return JsonParserManager.getInstance().serialize(mRequest);
	}

	@Override
	protected void contentRetrieved(GetCounterWinningResponse content) {
	
		final String retCode = content.getResult().getResultCode();
		// A code such as "999", or null, matches neither constant and is passed to
		// getCounterWinningFailed as it stands.
		if("1104".equals(retCode)){
			mListener.getCounterWinningTokenExpired();
		}
		else if ("000".equals(retCode))
			mListener.getCounterWinningPerformed(content);
		else
			mListener.getCounterWinningFailed(retCode);
	}

	@Override
	protected void handleException(Throwable t) {
		mListener.getCounterWinningFailed(t);
		
	}

	@Override
	protected void handleServiceError(int code) {
		mListener.getCounterWinningFailed(code);
	}

	@Override
	protected void handleNetworkNotAvailable() {
		mListener.getCounterWinningNetworkNotAvailable();
		
	}

}
