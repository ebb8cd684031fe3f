/*
 * Sends a voucher-send request as JSON through PostRestTask and hands the outcome to the
 * sendVoucher callbacks of the listener.
 */
package it.cytazo.ipetrolifera.net.task;

import android.util.Log;

import it.cytazo.ipetrolifera.constants.Constants;
import it.cytazo.ipetrolifera.net.NetworkServiceListener;
import it.cytazo.ipetrolifera.net.model.Request.SendVoucherRequest;
import it.cytazo.ipetrolifera.net.model.Response.SendVoucherResponse;
import it.cytazo.ipetrolifera.parser.JsonParserManager;

public class PostSendVoucherTask extends PostRestTask<SendVoucherResponse> {

	private SendVoucherRequest mRequest;
	
	public PostSendVoucherTask(NetworkServiceListener listener, SendVoucherRequest req) {
		// The true flag selects JSON for the Content-Type header and the reply parsing in
		// PostRestTask.
		super(Constants.LOYALTY_SEND_VOUCHER,SendVoucherResponse.class, listener,true);	
		this.mRequest = req;
	}

	@Override
	protected String getParams() {
		Log.d("test_", "insert self sending ghost" + JsonParserManager.getInstance().serialize(mRequest));
		// Serialized again here for the body; the logged string above is not reused.
		return JsonParserManager.getInstance().serialize(mRequest);
	
	}
	@Override
	protected void contentRetrieved(SendVoucherResponse response) {
		String retCode = response.getResult().getResultCode();
		// Only "000" leads to sendVoucherPerformed; every other code, "1104" and null included,
		// goes to sendVoucherFailed(String).
		if ("000".equals(retCode)) {
			mListener.sendVoucherPerformed(response);
		} else {
			mListener.sendVoucherFailed(retCode);
		}

	}

	@Override
	protected void handleException(Throwable t) {
		mListener.sendVoucherFailed(t);

	}

	@Override
	protected void handleServiceError(int statusCode) {
		// Any status other than 200 from the base run.
		mListener.sendVoucherFailed(statusCode);

	}

	@Override
	protected void handleNetworkNotAvailable() {
		mListener.sendVoucherNetworkNotAvailable();

	}

}
