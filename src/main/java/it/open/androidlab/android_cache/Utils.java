package it.open.androidlab.android_cache;

import android.util.Log;

/**
 * Small helpers of the image cache library.
 */
public class Utils
{
	private static final String TAG = "android_cache";

	/**
	 * Logcat cuts longer lines, so longer messages are written in pieces of this size.
	 */
	private static final int LOG_CHUNK_SIZE = 4000;

	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

	private Utils()
	{
	}

	/**
	 * Logs whatever the build, in pieces when the message is long.
	 */
	public static void hardLong(String message)
	{
		String text = String.valueOf(message);
		for (int start = 0; start < text.length(); start += LOG_CHUNK_SIZE)
		{
			Log.i(TAG, text.substring(start, Math.min(text.length(), start + LOG_CHUNK_SIZE)));
		}
	}

	/**
	 * Two lowercase hex digits per byte, e.g. {0x0f, (byte) 0xa0} gives "0fa0".
	 */
	public static String byteArrayToHexString(byte[] bytes)
	{
		char[] chars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++)
		{
			chars[i * 2] = HEX_DIGITS[(bytes[i] >> 4) & 0x0f];
			chars[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0x0f];
		}
		return new String(chars);
	}
}
