/*
 * Posts a transactions request, serialized to JSON by getParams, to the loyalty transactions URL
 * and maps the outcome to the get-transactions listener callbacks. The returned result code
 * chooses token-expired, performed or failed, while thrown errors, service error codes and an
 * unavailable network each have a separate callback.
 */
package it.cytazo.ipetrolifera.net.task;

import it.cytazo.ipetrolifera.constants.Constants;
import it.cytazo.ipetrolifera.net.NetworkServiceListener;
import it.cytazo.ipetrolifera.net.model.Request.GetTransactionsRequest;
import it.cytazo.ipetrolifera.net.model.Response.GetTransactionsResponse;
import it.cytazo.ipetrolifera.parser.JsonParserManager;

public class GetTransactionsTask extends PostRestTask<GetTransactionsResponse> {

	private GetTransactionsRequest mRequest;

	public GetTransactionsTask(NetworkServiceListener listener,GetTransactionsRequest req) {
		super(Constants.LOYALTY_GETTRANSACTIONS_URL,GetTransactionsResponse.class,listener, true);
		mRequest = req;
	}

	@Override
	protected String getParams() {

		return JsonParserManager.getInstance().serialize(mRequest);
	}

	@Override
	protected void contentRetrieved(GetTransactionsResponse content) {

		final String retCode = content.getResult().getResultCode();
		
		// Only "1104" and "000" are special; a code such as "500" reaches
		// getTransactionsFailed("500"), and a null code reaches getTransactionsFailed(null).
		if("1104".equals(retCode)){
			mListener.getTransactionsTokenExpired();
		} else if ("000".equals(retCode))
			mListener.getTransactionsPerformed(content);
		else
			mListener.getTransactionsFailed(retCode);
	}

	@Override
	protected void handleException(Throwable t) {
		mListener.getTransactionsFailed(t);
	}

	@Override
	protected void handleServiceError(int code) {
		mListener.getTransactionsFailed(code);
	}

	@Override
	protected void handleNetworkNotAvailable() {
		mListener.getTransactionsNetworkNotAvailable();
	}

}
