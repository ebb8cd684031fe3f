/*
 * Registers the device for push delivery with a hand-built JSON POST, bypassing PostRestTask, so
 * there is no connectivity check, no Authorization header and no reply parsing. Success is judged
 * only by the HTTP status.
 */
package it.cytazo.ipetrolifera.net.task;

import it.cytazo.ipetrolifera.net.NetworkService;
import it.cytazo.ipetrolifera.net.NetworkServiceListener;
import it.cytazo.ipetrolifera.utils.Utils;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class PushRegistrationTask extends NetworkTask {
	/**
	 * Endpoint with the placeholder already filled in; super keeps the unreplaced endpoint.
	 */
	private String mEndPoint;
	private String mImei;

	public PushRegistrationTask(String endPoint, NetworkServiceListener listener, String pushNotificationId, String imei) {
		super(endPoint, listener);
		// String.replace substitutes every occurrence of "token", so "a/token/b" with id XYZ
		// becomes "a/XYZ/b"; a null pushNotificationId throws NullPointerException here.
		mEndPoint = endPoint.replace("token", pushNotificationId);
		mImei = imei;
		Utils.hardLong("PushRegistrationTask " +mEndPoint);
	}

	@Override
	public void run() {
		
		HttpPost httpPost = new HttpPost(mEndPoint);
		try {
			JSONArray categoryNames = new JSONArray();
			categoryNames.put("defaultcategory");
			
			JSONObject jsonObj = new JSONObject();
			// With org.json, putting a null value removes the key, so a null imei leaves
			// userAuthId out of the body.
			jsonObj.put("userAuthId", mImei);
			jsonObj.put("categoryNames", categoryNames);
			Utils.hardLong("JSONOBJ "+jsonObj.toString());
			
			httpPost.setEntity(new StringEntity(jsonObj.toString()));
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("User-Agent", NetworkService.getInstance().getUAS());
			httpPost.setHeader("Content-type", "application/json");
			
			HttpResponse httpResponse = client.execute(httpPost);
			int code = httpResponse.getStatusLine().getStatusCode();

			// Only 201 Created is success; a 200 reply still goes to pushRegistrationFailed(int).
			if (code == HttpStatus.SC_CREATED) {
				mListener.pushRegistrationPerformed();
			} else {
				mListener.pushRegistrationFailed(code);
			}

		} catch (Exception e) {
			mListener.pushRegistrationFailed(e);
		}
	}
}
