/*
 * Posts a card-to-card request, serialized to JSON by getParams, to the loyalty card-to-card URL
 * and reports the outcome through the card-to-card listener callbacks. The result code inside the
 * response chooses between token-expired, performed and failed, while errors, service codes and no
 * network have their own callbacks.
 */
package it.cytazo.ipetrolifera.net.task;

import it.cytazo.ipetrolifera.constants.Constants;
import it.cytazo.ipetrolifera.net.NetworkServiceListener;
import it.cytazo.ipetrolifera.net.model.Request.CardToCardRequest;
import it.cytazo.ipetrolifera.net.model.Response.CardToCardResponse;
import it.cytazo.ipetrolifera.parser.JsonParserManager;

public class CardToCardTask  extends PostRestTask<CardToCardResponse>  {
	private final CardToCardRequest mRequest;

	public CardToCardTask(NetworkServiceListener listener,CardToCardRequest req) {
		super(Constants.LOYALTY_CARDTOCARD_URL,CardToCardResponse.class,listener, true);
		mRequest = req;
	}

	@Override
	protected String getParams() {
	
		return JsonParserManager.getInstance().serialize(mRequest);
	}

	@Override
	protected void contentRetrieved(CardToCardResponse content) {
	
		final String retCode = content.getResult().getResultCode();
		
		// The string comparisons are written constant-first, so a null result code falls through
		// to cardToCardFailed(null) rather than throwing.
		if("1104".equals(retCode)){
			mListener.cardToCardTokenExpired();
		}else if ("000".equals(retCode))
			mListener.cardToCardPerformed(content);
		else
			mListener.cardToCardFailed(retCode);
		
		
	}

	@Override
	protected void handleException(Throwable t) {
		mListener.cardToCardFailed(t);
	}

	@Override
	protected void handleServiceError(int code) {
		mListener.cardToCardFailed(code);
		
	}

	@Override
	protected void handleNetworkNotAvailable() {
		mListener.cardToCardNetworkNotAvailable();
		
	}

}
