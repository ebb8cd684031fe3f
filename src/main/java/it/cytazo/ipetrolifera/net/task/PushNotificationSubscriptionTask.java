/*
 * Subscribes to push notifications with a JSON POST through PostRestTask, mapping a "000" result
 * to pushNotificationSubscriptionPerformed and every other outcome to a failure callback.
 */
package it.cytazo.ipetrolifera.net.task;

import android.util.Log;

import it.cytazo.ipetrolifera.constants.Constants;
import it.cytazo.ipetrolifera.net.NetworkServiceListener;
import it.cytazo.ipetrolifera.net.model.Request.PushNotificationSubscriptionRequest;
import it.cytazo.ipetrolifera.net.model.Response.PushNotificationSubscriptionResponse;
import it.cytazo.ipetrolifera.parser.JsonParserManager;

public class PushNotificationSubscriptionTask extends PostRestTask<PushNotificationSubscriptionResponse> {

	/**
	 * Read by getParams at send time, so the request serialized is the object as it stands when
	 * run executes.
	 */
	private PushNotificationSubscriptionRequest mRequest;
	
	public PushNotificationSubscriptionTask(NetworkServiceListener listener, PushNotificationSubscriptionRequest req ) {
		// Uses PUSH_NOTIFICATION_SUBSCRIPTION_URL, not a LOYALTY_ endpoint, with the JSON flag
		// set.
		super(Constants.PUSH_NOTIFICATION_SUBSCRIPTION_URL,PushNotificationSubscriptionResponse.class, listener,true);	
		this.mRequest = req;
	}

	@Override
	protected String getParams() {
		Log.d("test_", "insert self sending ghost" + JsonParserManager.getInstance().serialize(mRequest));
		return JsonParserManager.getInstance().serialize(mRequest);
	
	}
	@Override
	protected void contentRetrieved(PushNotificationSubscriptionResponse response) {
		String retCode = response.getResult().getResultCode();
		// The response is passed on whole only for "000"; other codes, null included, go to the
		// String failure overload.
		if ("000".equals(retCode)) {
			mListener.pushNotificationSubscriptionPerformed(response);
		} else {
			mListener.pushNotificationSubscriptionFailed(retCode);
		}

	}

	@Override
	protected void handleException(Throwable t) {
		// Also reached when contentRetrieved throws, for example if the reply has no result
		// object.
		mListener.pushNotificationSubscriptionFailed(t);

	}

	@Override
	protected void handleServiceError(int statusCode) {
		mListener.pushNotificationSubscriptionFailed(statusCode);

	}

	@Override
	protected void handleNetworkNotAvailable() {
		mListener.pushNotificationSubscriptionFailedNetworkNotAvailable();

	}

}
