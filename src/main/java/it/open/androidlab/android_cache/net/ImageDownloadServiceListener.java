/*
 * Callback base class with empty methods, so a caller overrides only the download outcomes it
 * needs.
 */
package it.open.androidlab.android_cache.net;

public class ImageDownloadServiceListener
{
	public void downloadImagePerformed(String url, String fileurl)
	{
	};
	
	public void downloadImageFailed(String url, int errorCode)
	{
	};
	
	public void downloadImageFailed(String url, Throwable throwable)
	{
	};
	
	public void downloadImageDiscarded(String url)
	{
	};
}
