/*
 * Posts a card-balances request, serialized to JSON in getParams, to the loyalty card-balances URL
 * and routes the result to the get-card-balances listener callbacks. A successful response is
 * first written to the debug log, then its result code chooses token-expired, performed or failed;
 * exceptions, service error codes and no network map to the remaining callbacks.
 */
package it.cytazo.ipetrolifera.net.task;

import android.util.Log;

import it.cytazo.ipetrolifera.constants.Constants;
import it.cytazo.ipetrolifera.net.NetworkServiceListener;
import it.cytazo.ipetrolifera.net.model.Request.GetCardBalancesRequest;
import it.cytazo.ipetrolifera.net.model.Response.GetCardBalancesResponse;
import it.cytazo.ipetrolifera.parser.JsonParserManager;

public class GetCardBalancesTask extends PostRestTask<GetCardBalancesResponse> {

	private GetCardBalancesRequest mRequest;

	public GetCardBalancesTask(NetworkServiceListener listener,GetCardBalancesRequest req) {
		super(Constants.LOYALTY_GETCARDBALANCES_URL,GetCardBalancesResponse.class,listener, true);
		mRequest = req;

	}

	@Override
	protected String getParams() {
	
		return JsonParserManager.getInstance().serialize(mRequest);
	}

	@Override
	protected void contentRetrieved(GetCardBalancesResponse content) {
				
		Log.d("test_", "GetCardBalancesResponse task "+content.toString());
		
		final String retCode = content.getResult().getResultCode();
		// "1104" and "000" are the only codes with their own callbacks; every other value,
		// including null, is forwarded to getCardBalancesFailed unchanged.
		if("1104".equals(retCode)){
			mListener.getCardBalancesTokenExpired();
		}
		else if ("000".equals(retCode))
			mListener.getCardBalancesPerformed(content);
		else
			mListener.getCardBalancesFailed(retCode);
	}

	@Override
	protected void handleException(Throwable t) {
		mListener.getCardBalancesFailed(t);
	}

	@Override
	protected void handleServiceError(int code) {
		mListener.getCardBalancesFailed(code);
	}

	@Override
	protected void handleNetworkNotAvailable() {
		mListener.getCardBalancesNetworkNotAvailable();
	}

}
