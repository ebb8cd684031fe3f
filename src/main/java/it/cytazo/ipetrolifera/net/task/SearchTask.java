/*
 * Posts a store search whose XML body lists the requested service codes, then hands the listener
 * either the normalized store list or the kind of failure through its search callbacks.
 */
package it.cytazo.ipetrolifera.net.task;

import android.text.TextUtils;

import it.cytazo.ipetrolifera.net.NetworkServiceListener;
import it.cytazo.ipetrolifera.net.model.ResponseSearch;
import it.open.androidlab.android_cache.Utils;

public class SearchTask extends PostRestTask<ResponseSearch> {
	
	/**
	 * Service codes in caller order; each one becomes a single service element of the request
	 * body.
	 */
	private String[] mParams;

	public SearchTask(NetworkServiceListener listener, String... params) {
		super("https://stores.example/ApiAppBE/service/rest/storeSearch", ResponseSearch.class, listener);
		mParams = params;
	}

	@Override
	protected void contentRetrieved(ResponseSearch response) {
		// The response is normalized before its stores are read, so the listener receives
		// normalized data.
		response.normalize();
		mListener.searchPerformed(response.getData().getStores());
	}
	
	@Override
	protected void handleException(Throwable exception) {
		mListener.searchFailed(exception);
	}

	@Override
	protected void handleServiceError(int code) {
		mListener.searchFailed(code);
	}

	@Override
	protected void handleNetworkNotAvailable() {
		mListener.searchFailedNetworkNotAvailable();
	}

	@Override
	protected String getParams() {
		String params;
		
		params = "<search>"
		       + "<services>";
		
		// Example: codes "a" and "b" give <search><services><service code='a'/><service
		// code='b'/></services></search>. No codes leave an empty services element, and a null
		// code is written as the text null.
		for (String param : mParams) {
			// escape the code so it cannot break out of the XML attribute
			params = params + "<service code='" + TextUtils.htmlEncode(String.valueOf(param)) + "'/>";
		}

		params = params + "</services>"
		        + "</search>";
		
		Utils.hardLong("params: " + params);

		return params;
	}
}
