package it.open.androidlab.android_cache.net;

import it.open.androidlab.android_cache.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;

/**
 * Singleton service. Every request starts in a preprocessing pool. The same task object is then
 * re-executed in a local or remote pool, chosen by its large and discardable flags.
 */
public final class ImageDownloadService
{
	public static final long ONE_MINUTE =  1000 * 60;
	public static final long TEN_MINUTES =  ONE_MINUTE * 10;
	public static final long ONE_HOUR =  ONE_MINUTE * 60;
	public static final long ONE_DAY =  ONE_HOUR * 24;
	public static final long ONE_WEEK =  ONE_DAY * 7;
	/**
	 * ONE_MINUTE is a long, so later products are long too. ONE_MONTH counts 31 days: 31 *
	 * 86,400,000 = 2,678,400,000 ms, which is beyond int range.
	 */
	public static final long ONE_MONTH =  ONE_DAY * 31;
	
	// Singleton
	private static ImageDownloadService _instance;

	// Definition of object
	private Set<String> mScheduledImages = Collections.synchronizedSet(new HashSet<String>());
	private File mCacheDirectory;
	private boolean mIsShutdown;

	private ExecutorService mPreProcessExecutor = 	  Executors.newFixedThreadPool(3);
	private ExecutorService mLocalFilesExecutor = 	  Executors.newFixedThreadPool(1);
	private ExecutorService mStandardExecutor = 	  Executors.newFixedThreadPool(3);
	private ExecutorService mDiscardableExecutor = 	  Executors.newFixedThreadPool(1);
	private ExecutorService mLargeStandardExecutor =  Executors.newFixedThreadPool(1);
	/**
	 * Each large-discardable pool runs one thread over a LIFO deque that holds at most 4 waiting
	 * tasks. The newest request runs first, and the oldest waiting request is dropped.
	 */
	private ExecutorService mLargeDiscardableExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.SECONDS, getLimitedLIFOLinkedBlockingDeque());
	private ExecutorService mLocalLargeDiscardableExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.SECONDS, getLimitedLIFOLinkedBlockingDeque());

	private ImageDownloadService()
	{
	}
	
	public static synchronized ImageDownloadService getInstance()
	{
		if (_instance==null)
			_instance = new ImageDownloadService();
		return _instance;
	}
	
	/**
	 * Download the image represented by the given url. The call will be executed in an appropriate image downloading executor. A listener will be notified when the process is completed in a successful or not so successful way
	 * 
	 * @param url
	 * @param l
	 */
	public void downloadImage(String url, ImageDownloadServiceListener l)
	{
		downloadImage(url, false, false, l);
	}
	
	/**
	 * Download the image represented by the given url. The call will be executed in an appropriate image downloading executor. A listener will be notified when the process is completed in a successful or not so successful way
	 * 
	 * @param url
	 * @param l
	 * @param expectedLarge
	 * @param discardable
	 */
	public void downloadImage(String url, boolean expectedLarge, boolean discardable, ImageDownloadServiceListener l)
	{
		DownloadImageTask task = new DownloadImageTask(url, l);
		task.setDiscardable(discardable);
		task.setExpectedLarge(expectedLarge);
		// The preprocessing pass only checks the cache and reschedules. Any download happens in a
		// later pass of this same task.
		mPreProcessExecutor.execute(task);
	}
	
	/**
	 * Create the cache directory at the given location. If the cache directory already exists, nothing is executed 
	 * 
	 * @param file
	 */
	public void createCacheDirectory(File file)
	{
		// Tasks resolve both the final and the .tmp file names under this field, so it must be set
		// before tasks run.
		mCacheDirectory = file;
		if (!mCacheDirectory.exists())
			mCacheDirectory.mkdir();
	}
	
	/**
	 * Shutdown the ImageDownloadService. 
	 */
	public void shutdown()
	{
		// Clearing the singleton makes the next getInstance build a fresh service with new pools.
		// Tasks already queued here still run, but mIsShutdown stops their success callbacks.
		_instance = null;
		mIsShutdown = true;
		mStandardExecutor.shutdown();
		mDiscardableExecutor.shutdown();
		mLargeStandardExecutor.shutdown();
		mLargeDiscardableExecutor.shutdown();
		mLocalFilesExecutor.shutdown();
		mPreProcessExecutor.shutdown();
		mLocalLargeDiscardableExecutor.shutdown();
	}
	
	/**
	 * Compute the MD5 digest of the given bytes, or null if MD5 is not available
	 */
	public static final byte[] md5(byte[] bytes)
	{
		byte[] result  = null;
		try
		{
			MessageDigest digest;
			digest = MessageDigest.getInstance("MD5");
			digest.update(bytes);
			result = digest.digest();
		}
		catch (NoSuchAlgorithmException e)
		{
		}
		return result;
	}
	
	/**
	 * Starts a thread and returns at once. The thread deletes plain files whose last-modified time
	 * is more than time ms old. Subdirectories are kept, and any failure ends or skips that
	 * deletion silently.
	 */
	public static final void clearCacheDirectory(final long time, final File file)
	{
		Thread t = new Thread()
		{
			public void run()
			{
				try
				{
					long now = System.currentTimeMillis();
					File[] files = file.listFiles();
					for (File f : files)
					{
						if (f.isFile() && (now - f.lastModified()) > time)
						{
							try
							{
								f.delete();
							}
							catch (Exception e)
							{
							}
						}
					}
				}
				catch (Exception e)
				{
				}
			}
		};
		t.start();
	}
	
	/**
	 * Download Image task
	 *
	 */
	private class DownloadImageTask extends NetworkTask
	{
		private final String mUrl;

		DownloadImageTask(String url, ImageDownloadServiceListener l)
		{
			super(l);
			mUrl = url;
		}
		
		public void run()
		{
			// The cache name is the hex MD5 of the URL bytes, so one URL always maps to one file.
			// The .tmp sibling holds a download in progress.
			String filename = Utils.byteArrayToHexString(md5(mUrl.getBytes()));
			String tmpfilename = filename + ".tmp";
			HttpResponse response=null;
			HttpClient client=null;
			File tmpfile = new File(mCacheDirectory, tmpfilename);
			try
			{
				// Remove temp file if exists
				// Only the first pass removes a leftover temp file of this name. Downloads write
				// their own temp files, so one in progress is never removed here.
				if (mTaskState == TaskState.STATE_PREPROCESSING && tmpfile.exists())
					try
					{
						tmpfile.delete();
					}
					catch (Exception e)
					{
					}
				
				File file = new File(mCacheDirectory, filename);

				if (mTaskState == TaskState.STATE_PREPROCESSING || mTaskState == TaskState.STATE_LOCAL_PROCESSING)
				{
					if (file.exists())
					{
						// If the file exists, the first pass does not call the listener itself. It
						// hands the check to a local pool so the preprocessing threads stay free.
						if (mTaskState == TaskState.STATE_PREPROCESSING)
						{
							// whoops, the first run, the file exists, but is it valid?
							// schedule another new run to check file validity
							mTaskState = TaskState.STATE_LOCAL_PROCESSING;
							if (isExpectedLarge && isDiscardable)
								mLocalLargeDiscardableExecutor.execute(this);
							else
								mLocalFilesExecutor.execute(this);
						}
						else
						{
							try
							{
								// A listener exception is taken to mean the cached file is
								// unusable. The file is deleted and the task is requeued as a
								// remote download.
								if (mListener != null && !mIsShutdown)
									mListener.downloadImagePerformed(mUrl, file.getAbsolutePath());
							}
							catch (Exception e)
							{
								// the file was corrupted for some reason, let's remove it and re-download it
								try
								{
									file.delete();
								}
								catch (Exception ioex)
								{
								}
								mTaskState = TaskState.STATE_REMOTE_PROCESSING;
								if (isDiscardable)
								{
									if (isExpectedLarge)
										mLargeDiscardableExecutor.execute(this);
									else
										mDiscardableExecutor.execute(this);
								}
								else
								{
									if (isExpectedLarge)
										mLargeStandardExecutor.execute(this);
									else
										mStandardExecutor.execute(this);
								}
							}
						}
					}
					else
					{
						// No cached file, so move to the remote state. Discardable tasks go to the
						// pools that may drop them, and large ones go to the single-thread pools.
						mTaskState = TaskState.STATE_REMOTE_PROCESSING;
						if (isDiscardable)
						{
							if (isExpectedLarge)
								mLargeDiscardableExecutor.execute(this);
							else
								mDiscardableExecutor.execute(this);
						}
						else
						{
							if (isExpectedLarge)
								mLargeStandardExecutor.execute(this);
							else
								mStandardExecutor.execute(this);
						}
					}
				}
				else if (mTaskState == TaskState.STATE_REMOTE_PROCESSING)
				{
					// let's download the file
					client = new DefaultHttpClient();
					HttpGet request = new HttpGet(mUrl);
					response = client.execute(request);
					int statusCode = response.getStatusLine().getStatusCode();
					
					if (statusCode==HttpStatus.SC_OK)
					{					
						// save to a temporary file to avoid corruption of the final file; each task
						// has its own, so two downloads of one URL never write the same file
						tmpfile = File.createTempFile(filename, ".tmp", mCacheDirectory);
						saveToFile(response.getEntity().getContent(), tmpfile);
						
						// Rename the temp file to the final one
						tmpfile.renameTo(file);

						// Force a garbage collection on large downloaded files
						if (isExpectedLarge)
							System.gc();
						
						// The listener runs only after the rename, so it is given a complete file.
						notifyDownloadImagePerformed(file.getAbsolutePath(), true);
						
						try
						{
							// consumeContent releases the connection. A failure here is ignored
							// because the file is already saved.
							response.getEntity().consumeContent();
						}
						catch (Exception e)
						{
						}
					}
					else
					{
						try
						{
							response.getEntity().consumeContent();
						}
						catch (Exception e)
						{
						}
						// For a non-200 status, nothing is written and the listener receives the
						// status code.
						if (mListener != null)
							mListener.downloadImageFailed(mUrl, statusCode);
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				if (response!=null)
					try
					{
						response.getEntity().consumeContent();
					}
					catch (Exception ex)
					{
					}
				// Any exception, including one while saving, is reported with the throwable. The
				// task's own temp file is removed.
				tmpfile.delete();
				if (mListener != null)
					mListener.downloadImageFailed(mUrl, e);
			}
			finally
			{
				// The client of a download is closed with its connections.
				if (client != null)
					client.getConnectionManager().shutdown();
			}
		}
		
		void notifyDownloadImagePerformed(String result, boolean master)
		{
			// Only success callbacks are suppressed after shutdown. Failure and discard callbacks
			// still fire.
			if (mListener!= null && ImageDownloadService.this.mIsShutdown==false)
				mListener.downloadImagePerformed(mUrl, result);
		}
		
		public void notifyDiscarded()
		{
			if (mListener != null)
				mListener.downloadImageDiscarded(mUrl);
		}
	}
		
	private static LinkedBlockingDeque<Runnable> getLimitedLinkedBlockingDeque()
	{
		return new LinkedBlockingDeque<Runnable>()
		{
			public boolean offer(Runnable o)
			{
				if (size() > 5)
					removeFirst();
				return super.offer(o);
			}
		};
	};

	private static LinkedBlockingDeque<Runnable> getLIFOLinkedBlockingDeque()
	{
		return new LinkedBlockingDeque<Runnable>()
		{
			public boolean offer(Runnable o)
			{
				addFirst(o);
				return true;
			};
		};
	};
	
	/**
	 * New tasks go to the head and the pool takes from the head, so order is LIFO. Once 4 are
	 * waiting, the next offer drops the tail task and notifies it on the caller's thread, so the
	 * queue stays at 4. Every queued Runnable must implement Discardable for the cast to hold.
	 */
	private static LinkedBlockingDeque<Runnable> getLimitedLIFOLinkedBlockingDeque()
	{
		return new LinkedBlockingDeque<Runnable>()
		{
			public boolean offer(Runnable o)
			{
				if (size() > 3)
				{
					Discardable t = (Discardable) removeLast();
					t.notifyDiscarded();
				}
				addFirst(o);
				return true;
			};
		};
	};

	private class RedirectHandler extends DefaultRedirectHandler
	{
		@Override
		public URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException
		{
			@SuppressWarnings("unused")
			Header h = response.getFirstHeader("Location");
			URI uri = super.getLocationURI(response, context);
			return uri;
		}
		
		@Override
		public boolean isRedirectRequested(HttpResponse response, HttpContext context)
		{
			boolean isRedirect = false;
			try
			{
				isRedirect = super.isRedirectRequested(response, context);
			}
			catch (Exception e)
			{
			}
			if (!isRedirect)
			{
				int responseCode = response.getStatusLine().getStatusCode();
				if (responseCode == HttpStatus.SC_MOVED_PERMANENTLY || responseCode == HttpStatus.SC_MOVED_TEMPORARILY)
					return true;
				else
					return false;
			}
			else
				return false;
		}
	}
	
	/**
	 * Carries the listener, the state and the flags. A task starts in STATE_PREPROCESSING and
	 * moves to local or remote processing as it is requeued.
	 */
	private static abstract class NetworkTask implements Discardable
	{
		protected ImageDownloadServiceListener mListener;
		protected TaskState mTaskState;

		protected enum TaskState
		{
			STATE_PREPROCESSING,
			STATE_LOCAL_PROCESSING,
			STATE_REMOTE_PROCESSING
		};
		
		protected NetworkTask(ImageDownloadServiceListener l)
		{
			mListener = l;
			mTaskState = TaskState.STATE_PREPROCESSING;
		}
		
		/**
		 * Copies the stream in 16 KB chunks, syncs the file to disk and closes it. The input
		 * stream is left open for the caller. Afterwards it pauses 500 ms, and an interrupt just
		 * ends the pause early.
		 */
		protected void saveToFile(InputStream is, File file) throws Exception
		{		
			FileOutputStream fos=null;
			
			if (!file.exists())
				file.createNewFile();
				
			byte[] array = new byte[16384];
			
			try {
			    fos = new FileOutputStream(file);
		
			    int bytesRead = is.read(array);
		
			    while (bytesRead != -1) {
		
			        fos.write(array, 0, bytesRead);
		
			        bytesRead = is.read(array);
			    }
		
			    fos.flush();
		
			    /*
			     * Ensure that the file contents are written by calling
			     * flush() then FileDescriptor.sync().
			     */
			    fos.getFD().sync();
		
			} finally 
			{
			    // close the file output stream.
			    if (fos != null) 
			        fos.close();
			 }
			
			try
			{
				// wait a little
				Thread.sleep(500);
			}
			catch (InterruptedException e)
			{
			}
		}
		
		/**
		 * Specify if this task is discardable in case of queue limit exceed
		 */
		protected boolean isDiscardable;
		
		public boolean isDiscardable()
		{
			return isDiscardable;
		}
		public void setDiscardable(boolean discardable)
		{
			isDiscardable = discardable;
		}

		/**
		 * Specify if this task will download a large image
		 */
		protected boolean isExpectedLarge;

		public boolean isExpectedLarge()
		{
			return isExpectedLarge;
		}

		public void setExpectedLarge(boolean large)
		{
			isExpectedLarge = large;
		}
	}
}
