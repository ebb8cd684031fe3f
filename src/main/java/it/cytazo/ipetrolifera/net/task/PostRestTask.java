/*
 * Base for the JSON or XML POST tasks in this package: run checks connectivity, builds a POST with
 * a Basic Authorization header and a Content-Type chosen by the format flag, sends the body from
 * getParams, and parses an HTTP 200 reply into the target class. Subclasses supply the body and
 * four callbacks; each run reaches handleNetworkNotAvailable, handleServiceError, contentRetrieved
 * or handleException, and a throw from contentRetrieved is also routed to handleException.
 */
package it.cytazo.ipetrolifera.net.task;

import it.cytazo.ipetrolifera.net.NetworkServiceListener;
import it.cytazo.ipetrolifera.parser.JsonParserManager;
import it.cytazo.ipetrolifera.utils.Utils;

import java.io.ByteArrayInputStream;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;

public abstract class PostRestTask<T> extends NetworkTask {

	/**
	 * Class the reply body is deserialized into, by JsonParserManager in JSON mode or by the
	 * inherited serializer in XML mode.
	 */
	protected Class<? extends T> mTarget;
	/**
	 * Defaults to false, so only the four-argument constructor can select JSON.
	 */
	private	boolean mIsJsonFormat;
	
	
	public PostRestTask(String endpoint, Class<? extends T> target, NetworkServiceListener listener, boolean isJsonFormat) {
		// Runs the three-argument constructor first, then sets the flag.
		this(endpoint, target, listener);
		mIsJsonFormat = isJsonFormat;
		
	}
	
	public PostRestTask(String endpoint, Class<? extends T> target, NetworkServiceListener listener) {
		super(endpoint, listener);
		Utils.hardLong(endpoint);
		mTarget = target;
	}
	
	@Override
	public void run() {
		HttpResponse httpResponse = null;
		try {
			// Returns before any request is built, so getParams is not called when offline.
			if (!Utils.isConnected()){				
				handleNetworkNotAvailable();
				return;
			}
			
			// HTTP Basic authentication credentials
			String base64EncodedCredentials = new String(Base64.encodeBase64(StringUtils.getBytesUtf8("<USERNAME>:<PASSWORD>")));
			
			HttpPost post = new HttpPost(mEndpoint);
			post.setHeader("Authorization", "Basic " + base64EncodedCredentials);
			if(mIsJsonFormat){
			post.setHeader("Content-Type", "application/json");
			}else{
			post.setHeader("Content-Type", "application/xml");
			} 	
			
				
			// getParams runs here inside the try, so an exception it throws is reported through
			// handleException.
			ByteArrayEntity byteArray = new ByteArrayEntity(getParams().getBytes("UTF-8"));
			post.setEntity(byteArray);
			
			httpResponse = client.execute(post);
			StatusLine statusLine = httpResponse.getStatusLine();
			// Only 200 is treated as success; for example a 201 or 204 goes to handleServiceError
			// with that code.
			if (statusLine.getStatusCode() == HttpStatus.SC_OK){
				// The body is read once into bytes so it can be turned into a string for logging
				// and then read again for parsing.
				byte[] rawData = loadAll(httpResponse.getEntity().getContent());
				
				Utils.hardLong(Utils.convertStreamToString(new ByteArrayInputStream(rawData)));
				
				T target = null; 
				if(mIsJsonFormat){
				 target =  JsonParserManager.getInstance().deserialize(Utils.convertStreamToString(new ByteArrayInputStream(rawData)), mTarget);
				
				}else{
				target = serializer.read(mTarget, new ByteArrayInputStream(rawData), true);
				}
				// Called inside the try, so a failure in the subclass or its listener is caught
				// below and also reported through handleException.
				contentRetrieved(target);
			}else{
				handleServiceError(statusLine.getStatusCode());
			}
		} catch (Throwable t) {
			Utils.hardLong("Error on URL: " + mEndpoint);
			Utils.printStackTrace(t);
			// Null when the failure happened before execute returned, so there is no entity to
			// release.
			if (httpResponse != null) {
				try {
					httpResponse.getEntity().consumeContent();
				} catch (Exception e) {
					Utils.hardLong("Error");
					Utils.printStackTrace(e);
				}
			}
			handleException(t);
		}
	}
	
	protected abstract void contentRetrieved(T response);
	protected abstract String getParams();
	protected abstract void handleException(Throwable t);
	protected abstract void handleServiceError(int statusCode);
	protected abstract void handleNetworkNotAvailable();
	
}
