/*
 * Runs a GET request for one endpoint and keeps the last successfully parsed body in a cache file,
 * so a subclass gets a parsed object from a fresh reply, from the cache on a not-modified reply,
 * or from the cache while offline. The constructor fixes the cache file and its timestamp; run
 * performs the request, parses with the JSON parser or the inherited serializer, and finishes in
 * the four abstract hooks that subclasses map to listener callbacks.
 */
package it.cytazo.ipetrolifera.net.task;

import it.cytazo.ipetrolifera.net.NetworkService;
import it.cytazo.ipetrolifera.net.NetworkServiceListener;
import it.cytazo.ipetrolifera.parser.JsonParserManager;
import it.cytazo.ipetrolifera.utils.Utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;

public abstract class GetRestTask<T> extends NetworkTask {
	protected Class<? extends T> mTarget;
	private File mFile;
	/**
	 * Zero means no cache file existed when the task was built; this value gates both the
	 * If-Modified-Since header and the offline fallback.
	 */
	private long mLastUpdate = 0;
	private boolean mIsJsonFormat;

	public GetRestTask(String serviceUrl, Class<? extends T> clazz,
			NetworkServiceListener listener) {
		super(serviceUrl, listener);
		Utils.hardLong(serviceUrl);
		// I file in cp NetworkService vengono salvati nella directory di cache
		String cacheDirPath = NetworkService.getInstance().getCacheDir();
		this.mTarget = clazz;
		// The file name is derived only from the endpoint bytes, so a later task for the same URL
		// reopens the file an earlier one saved.
		final String fileName = Utils.byteArrayToHexString(md5(mEndpoint
				.getBytes()));
		File dir = new File(cacheDirPath);
		mFile = new File(cacheDirPath, fileName);

		if (!dir.exists())
			dir.mkdir();

		if (mFile.exists()) {
			mLastUpdate = mFile.lastModified();
		}
	}

	public GetRestTask(String serviceUrl, Class<? extends T> clazz, NetworkServiceListener listener,
			boolean isJsonFormat) {
		this(serviceUrl, clazz, listener);
		mIsJsonFormat = isJsonFormat;

	}

	@Override
	public void run() {
		try {
			if (Utils.isConnected()) {
				final String authstringEnc = new String(Base64
						.encodeBase64(StringUtils.getBytesUtf8("USERNAME:PASSWORD")));
				HttpGet request = new HttpGet(mEndpoint);	
				request.setHeader("Authorization", "Basic " + authstringEnc);
				// The header goes out only when a cache file existed, letting the server answer
				// not-modified so the file is read instead.
				if (mLastUpdate != 0)
					request.setHeader("If-Modified-Since",String.valueOf(mLastUpdate));

				HttpResponse response = client.execute(request);
				StatusLine statusLine = response.getStatusLine();
				
				FileInputStream fis = null;
				ByteArrayInputStream isForPrint = null, is = null, isForSaveToFile = null;
				try {
					if (statusLine.getStatusCode() == HttpStatus.SC_OK) {

						final byte[] rawData = loadAll(response.getEntity()
								.getContent());

						
						// Each consumer reads a stream to its end, so logging, parsing and saving
						// get separate streams over the same bytes.
						isForPrint = new ByteArrayInputStream(rawData);
						is = new ByteArrayInputStream(rawData);
						isForSaveToFile = new ByteArrayInputStream(rawData);

						Utils.hardLong("PRINT FROM NET "
								+ Utils.convertStreamToString(isForPrint));
						
						T object;
						if(mIsJsonFormat){
							object = JsonParserManager.getInstance().deserialize(is , mTarget);
							
						}
						else{
							object = serializer.read(mTarget,is, true);

						}

						// Saving after parsing means a body that fails to parse throws first and
						// never replaces the cache.
						saveToFile(isForSaveToFile, mFile);

						contentRetrieved(object);

					} else if (statusLine.getStatusCode() == HttpStatus.SC_NOT_MODIFIED) {

						fis = new FileInputStream(mFile);

						final byte[] rawData = loadAll(fis);

						isForPrint = new ByteArrayInputStream(rawData);
						is = new ByteArrayInputStream(rawData);

						Utils.hardLong("PRINT FROM FILE "
								+ Utils.convertStreamToString(isForPrint));

						final T object;
						if(mIsJsonFormat){
							object = JsonParserManager.getInstance().deserialize(is , mTarget);
						}
						else{
							object = serializer.read(mTarget, is, true);
						}

						contentRetrieved(object);

					} else {
						// Any other status, e.g. 500, becomes handleServiceError(500) and leaves
						// the cache untouched.
						handleServiceError(statusLine.getStatusCode());
					}
				} finally {
					if (fis != null)
						fis.close();
					if (isForPrint != null)
						isForPrint.close();
					if (isForSaveToFile != null)
						isForSaveToFile.close();
					if (is != null)
						is.close();
				}
			} else {
				// If the cache file vanished after construction, opening it throws and the catch
				// below reports handleException.
				if (mLastUpdate != 0) { 
					final T object;
					// The cache file stream is closed once parsed, on every path.
					FileInputStream fis = new FileInputStream(mFile);
					try {
					if(mIsJsonFormat){
						object = JsonParserManager.getInstance().deserialize(
								new ByteArrayInputStream(loadAll(fis)), mTarget);
					}
					else{
						object = serializer.read(mTarget,
								new BufferedInputStream(fis), true);
					}
					} finally {
						fis.close();
					}
					contentRetrieved(object);
				} else {
					handleNetworkNotAvailable();
				}
			}
		} catch (Throwable t) {
			// contentRetrieved is inside this try as well, so an exception from a subclass
			// callback is also reported through handleException.
			Utils.hardLong("Error on URL: " + this.mEndpoint);
			Utils.printStackTrace(t);

			handleException(t);
		}

	}

	protected abstract void contentRetrieved(T content);

	protected abstract void handleException(Throwable t);

	protected abstract void handleServiceError(int code);

	protected abstract void handleNetworkNotAvailable();

}
