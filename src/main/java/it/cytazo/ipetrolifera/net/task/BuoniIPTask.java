package it.cytazo.ipetrolifera.net.task;

import android.text.TextUtils;

import it.cytazo.ipetrolifera.net.NetworkServiceListener;
import it.cytazo.ipetrolifera.net.model.ResponseBuoniIP;

/**
 * Posts a checkCredit XML body holding one card code and reports through the buoniIP callbacks.
 */
public class BuoniIPTask extends PostRestTask<ResponseBuoniIP> {
	public static final String URI_BUONI_IP = "https://backend-test.example/AppBE/service/rest/checkCredit";
	private String[] mParams;
	public BuoniIPTask(final NetworkServiceListener listener, final String... params){
		super(URI_BUONI_IP, ResponseBuoniIP.class, listener);
		mParams = params;
	}
	@Override
	protected void contentRetrieved(ResponseBuoniIP content) {
		mListener.buoniIPPerformed(content);

	}

	@Override
	protected void handleException(Throwable t) {
		mListener.buoniIPFailed(t);

	}

	@Override
	protected void handleServiceError(int code) {
		mListener.buoniIPFailed(code);
	}

	@Override
	protected void handleNetworkNotAvailable() {
		mListener.buoniIPFailedNetworkNotAvailable();		
	}

	@Override
	protected String getParams() {
		// Only mParams[0] is sent, and any further arguments are ignored. A call with no arguments
		// throws ArrayIndexOutOfBoundsException. A null code is concatenated as the text "null".
		String retVal = "<checkCredit><panCode>";
		// the card code is escaped so it cannot alter the XML body
		retVal += mParams[0] != null ? TextUtils.htmlEncode(mParams[0]) : mParams[0];
		retVal += "</panCode></checkCredit>";
		return retVal;
	}

}
