/*
 * Posts a rating as an XML body through PostRestTask and tells the listener only whether the call
 * succeeded. The three varargs values become the id, rating and comment elements in that order.
 */
package it.cytazo.ipetrolifera.net.task;

import it.cytazo.ipetrolifera.net.NetworkServiceListener;
import it.cytazo.ipetrolifera.net.model.Status;

public class PostRatingTask extends PostRestTask<Status> {

	private String[] mParams;

	public PostRatingTask(NetworkServiceListener listener, String... params) {
		// The three-argument constructor leaves the JSON flag false, so the base class sends
		// application/xml and parses the reply as XML into Status.
		super("https://backend.example/service/rest/rating",Status.class, listener);
		this.mParams = params;
	}

	@Override
	protected void contentRetrieved(Status status) {
		// The parsed Status is not inspected; any HTTP 200 reply that parses counts as success.
		mListener.postRatingPerformed();
	}

	@Override
	protected void handleException(Throwable t) {
		mListener.postRatingFailed(t);
	}

	@Override
	protected void handleServiceError(int statusCode) {
		mListener.postRatingFailed(statusCode);
	}

	@Override
	protected void handleNetworkNotAvailable() {
		mListener.postRatingFailedNetworkNotAvailable();
	}

	@Override
	protected String getParams() {
		String params = "<rate>";
		// Fewer than three params throws ArrayIndexOutOfBoundsException inside run, which ends in
		// postRatingFailed(Throwable); a null value is concatenated as the text "null".
		params += "<id>" + escapeXml(mParams[0]) + "</id>";
		params += "<rating>" + escapeXml(mParams[1]) + "</rating>";
		params += "<comment>" + escapeXml(mParams[2]) + "</comment>";
		params += "</rate>";
		return params;
	}

	// Escapes markup characters so user text cannot alter the XML body
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		// "&" is replaced first, or "<" would end up as "&amp;lt;".
		return value.replace("&", "&amp;")
				.replace("<", "&lt;")
				.replace(">", "&gt;")
				.replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

}
