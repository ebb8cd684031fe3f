package it.cytazo.ipetrolifera.net.task;

import it.cytazo.ipetrolifera.net.NetworkServiceListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Base of every remote call run by NetworkService. Each task has its own HTTP client, but all
 * clients share one static cookie store, so a cookie set by one call is sent by the later ones.
 */
public abstract class NetworkTask implements Runnable {

	/**
	 * Static, so it outlives NetworkService.shutdown and every task.
	 */
	private static final CookieStore sCookieStore = new BasicCookieStore();

	protected static Serializer serializer = new Persister();

	protected NetworkServiceListener mListener;

	protected String mEndpoint;

	protected DefaultHttpClient client;

	/**
	 * With the system property ipetrolifera.server set (e.g. "http://127.0.0.1:8089/"), an
	 * endpoint not already on that server is sent there, keeping its host as the first path
	 * segment: "https://backend.example/AppBE/x" becomes
	 * "http://127.0.0.1:8089/backend.example/AppBE/x". Unset, the endpoint is used as given.
	 */
	public NetworkTask(String endpoint, NetworkServiceListener listener) {
		String server = System.getProperty("ipetrolifera.server");
		if (server != null && endpoint != null && !endpoint.startsWith(server)) {
			endpoint = endpoint.replaceFirst("^https?://", server);
		}
		mEndpoint = endpoint;
		mListener = listener;
		client = new DefaultHttpClient();
		client.setCookieStore(getCookiestore());
	}

	public static CookieStore getCookiestore() {
		return sCookieStore;
	}

	/**
	 * Reads the stream to its end. The stream is left open for the caller.
	 */
	protected byte[] loadAll(InputStream is) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] array = new byte[16384];
		int bytesRead = is.read(array);
		while (bytesRead != -1) {
			bos.write(array, 0, bytesRead);
			bytesRead = is.read(array);
		}
		return bos.toByteArray();
	}

	/**
	 * Writes the whole stream to the file, replacing what it held. The input stream is left open.
	 */
	protected void saveToFile(InputStream is, File file) throws Exception {
		FileOutputStream fos = new FileOutputStream(file);
		try {
			byte[] array = new byte[16384];
			int bytesRead = is.read(array);
			while (bytesRead != -1) {
				fos.write(array, 0, bytesRead);
				bytesRead = is.read(array);
			}
			fos.flush();
		} finally {
			fos.close();
		}
	}

	/**
	 * The MD5 digest of the bytes, or null if MD5 is not available.
	 */
	protected byte[] md5(byte[] bytes) {
		byte[] result = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(bytes);
			result = digest.digest();
		} catch (NoSuchAlgorithmException e) {
		}
		return result;
	}
}
