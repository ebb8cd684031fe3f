/*
 * Posts a vouchers request, serialized to JSON in getParams, to the loyalty vouchers URL and
 * reports the outcome through the get-vouchers listener callbacks. The result code in the response
 * selects token-expired, performed or failed; thrown errors, service error codes and no network go
 * to the other callbacks.
 */
package it.cytazo.ipetrolifera.net.task;

import it.cytazo.ipetrolifera.constants.Constants;
import it.cytazo.ipetrolifera.net.NetworkServiceListener;
import it.cytazo.ipetrolifera.net.model.Request.GetVouchersRequest;
import it.cytazo.ipetrolifera.net.model.Response.GetVouchersResponse;
import it.cytazo.ipetrolifera.parser.JsonParserManager;

public class GetVouchersTask extends PostRestTask<GetVouchersResponse> {
	private GetVouchersRequest mRequest;

	public GetVouchersTask(NetworkServiceListener listener,GetVouchersRequest req) {
		super(Constants.LOYALTY_GETVOUCHERS_URL,GetVouchersResponse.class,listener, true);
		mRequest = req;

	}

	@Override
	protected String getParams() {

		return JsonParserManager.getInstance().serialize(mRequest);
	}

	@Override
	protected void contentRetrieved(GetVouchersResponse content) {

		final String retCode = content.getResult().getResultCode();
		// Because "1104" is tested first and "000" second, any other code, null included, ends in
		// getVouchersFailed unchanged.
		if("1104".equals(retCode)){
			mListener.getVouchersTokenExpired();
		}else if ("000".equals(retCode))
			mListener.getVouchersPerformed(content);
		else
			mListener.getVouchersFailed(retCode);

	}

	@Override
	protected void handleException(Throwable t) {
		mListener.getVouchersFailed(t);
	}

	@Override
	protected void handleServiceError(int code) {
		mListener.getVouchersFailed(code);
		
	}

	@Override
	protected void handleNetworkNotAvailable() {
		mListener.getVouchersNetworkNotAvailable();		
	}

}
