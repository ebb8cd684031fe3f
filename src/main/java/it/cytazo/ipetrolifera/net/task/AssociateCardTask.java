/*
 * Posts an associate-card request to the loyalty associate-card URL, with getParams turning the
 * stored request into JSON, and maps each outcome of the call to one listener callback. The
 * response's result code picks the token-expired, performed or failed callback; thrown errors,
 * service error codes and a missing network go to their own callbacks.
 */
package it.cytazo.ipetrolifera.net.task;

import it.cytazo.ipetrolifera.constants.Constants;
import it.cytazo.ipetrolifera.net.NetworkServiceListener;
import it.cytazo.ipetrolifera.net.model.Request.AssociateCardRequest;
import it.cytazo.ipetrolifera.net.model.Response.AssociateCardResponse;
import it.cytazo.ipetrolifera.parser.JsonParserManager;

public class AssociateCardTask extends PostRestTask<AssociateCardResponse> {
	private AssociateCardRequest mRequest;

	public AssociateCardTask(NetworkServiceListener listener, AssociateCardRequest req) {
		super(Constants.LOYALTY_ASSOCIATECARD_URL,AssociateCardResponse.class,listener, true);
		this.mRequest= req;
	}

	@Override
	protected String getParams() {
		return JsonParserManager.getInstance().serialize(mRequest);

	}

	@Override
	protected void contentRetrieved(AssociateCardResponse content) {
	
		final String retCode = content.getResult().getResultCode();
		// Only "1104" and "000" are singled out; any other code, null included, reaches
		// associateCardFailed as it stands, e.g. "42" gives associateCardFailed("42").
		if("1104".equals(retCode)){
			mListener.associateCardTokenExpired();
		}else if ("000".equals(retCode))
			mListener.associateCardPerformed(content);
		else
			mListener.associateCardFailed(retCode);
			
	}

	@Override
	protected void handleException(Throwable t) {
		mListener.associateCardFailed(t);
	}

	@Override
	protected void handleServiceError(int code) {
		mListener.associateCardFailed(code);
	}
	
	@Override
	protected void handleNetworkNotAvailable() {
		mListener.associateCardNetworkNotAvailable();
	}

}
