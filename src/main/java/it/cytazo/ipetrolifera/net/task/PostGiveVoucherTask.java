/*
 * Posts a give-voucher request as JSON through PostRestTask and reports to the listener through
 * giveVoucherPerformed or one of the giveVoucherFailed overloads, with
 * giveVoucherNetworkNotAvailable when offline.
 */
package it.cytazo.ipetrolifera.net.task;

import it.cytazo.ipetrolifera.constants.Constants;
import it.cytazo.ipetrolifera.net.NetworkServiceListener;
import it.cytazo.ipetrolifera.net.model.Request.GiveVoucherRequest;
import it.cytazo.ipetrolifera.net.model.Response.GiveVoucherResponse;
import it.cytazo.ipetrolifera.parser.JsonParserManager;

public class PostGiveVoucherTask extends PostRestTask<GiveVoucherResponse> {

	private GiveVoucherRequest mRequest;
	
	public PostGiveVoucherTask(NetworkServiceListener listener, GiveVoucherRequest req ) {
		super(Constants.LOYALTY_GIVE_VOUCHER,GiveVoucherResponse.class, listener,true);	
		this.mRequest = req;
	}

	@Override
	protected String getParams() {
		
		return JsonParserManager.getInstance().serialize(mRequest);
	
	}
	@Override
	protected void contentRetrieved(GiveVoucherResponse response) {
		String retCode = response.getResult().getResultCode();
		// A "000" result passes the full response on; any other code is passed as a String, so
		// "1104" gets no special handling here.
		if ("000".equals(retCode)) {
			mListener.giveVoucherPerformed(response);
		} else {
			mListener.giveVoucherFailed(retCode);
		}

	}

	@Override
	protected void handleException(Throwable t) {
		mListener.giveVoucherFailed(t);

	}

	@Override
	protected void handleServiceError(int statusCode) {
		// Receives any HTTP status other than 200, such as 404 or 500.
		mListener.giveVoucherFailed(statusCode);

	}

	@Override
	protected void handleNetworkNotAvailable() {
		mListener.giveVoucherNetworkNotAvailable();

	}

}
