/*
 * Fills ImageViews, including list rows, with images fetched by URL and keeps decoded bitmaps in a
 * shared in-memory cache. getInstance creates one process-wide object that wraps the
 * SimpleImageCache singleton and sets up the download service's cache directory. fillImageView
 * either serves a cached bitmap at once or starts one download per URL, collecting every view that
 * asks for that URL in the meantime. When the file arrives, it is decoded in the download callback
 * and the view updates are posted through the Handler. Reservations tie bitmaps to list positions
 * so that unreserve and clearUnreservedBitmapCache can release them.
 */
package it.open.androidlab.android_cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import it.open.androidlab.android_cache.net.ImageDownloadService;
import it.open.androidlab.android_cache.net.ImageDownloadServiceListener;
import it.open.androidlab.android_cache.net.SimpleImageCache;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class CommonAdapterCache {

	private static CommonAdapterCache _instance;

	protected SimpleImageCache mImageCache;
	/**
	 * Created with the instance, so it needs a Looper on the thread that first calls getInstance,
	 * and every posted view update runs on that thread.
	 */
	protected final Handler mHandler = new Handler();
	protected int mLastCreated = -1, mLastDestroyed = -1;
	protected boolean mDestroyed;
	/**
	 * Row views keyed by list position. When a row is stored for the position and a tag is given,
	 * a download result is applied only if a view with that tag is found inside that row.
	 */
	protected SparseArray<ViewGroup> mViewCache = new SparseArray<ViewGroup>();

	private CommonAdapterCache(String cacheDirectory) {
		init(cacheDirectory);
	}

	public void init(String cacheDirectory) {
		mImageCache = SimpleImageCache.getInstance();
		ImageDownloadService.getInstance().createCacheDirectory(new File(cacheDirectory));
	}

	/**
	 * Only the first call's directory is used. Later calls return the existing instance and ignore
	 * the argument, until destroy().
	 */
	public static synchronized CommonAdapterCache getInstance(String cacheDirectory) {
		if (_instance == null) {
			_instance = new CommonAdapterCache(cacheDirectory);
		}
		return _instance;
	}

	public void unreserve(int position) {
		mImageCache.unreserveAllForPosition(position);
	}

	public void clearUnreservedBitmapCache() {
		mImageCache.clearUnreservedBitmapCache();
	}

	/**
	 * Sets mDestroyed so that downloads finishing after this point are dropped. The next
	 * getInstance call builds a fresh instance.
	 */
	public void destroy() {
		_instance = null;
		mDestroyed = true;
		mViewCache.clear();
		mImageCache.reset();
	}

	/**
	 * onDecodeBitmapStream may return null to leave decoding to BitmapFactory. onImageFillFailed
	 * receives -1 when the failure is an exception rather than a status code.
	 */
	public interface ImageCacheListener {
		void onImageFillSucceded(ImageView imageView, Bitmap bitmap);

		void onImageFillFailed(ImageView imageView, int statusCode);

		Bitmap onDecodeBitmapStream(InputStream bis);
	}

	public void fillImageView(ImageView imageView, String url, int position, String tag,
			BaseAdapter adapter) {
		fillImageView(imageView, url, position, tag, null, adapter);
	}

	public void fillImageView(ImageView imageView, String url, int position, String tag) {
		fillImageView(imageView, url, position, tag, null);
	}

	public void fillImageView(ImageView imageView, String url, int position, String tag,
			ImageCacheListener imageCacheListener, BaseAdapter adapter) {
		if (url == null) {
			return;
		}

		// On a cache hit, the view and listener are served synchronously on the calling thread,
		// and the bitmap is reserved for this position.
		if (mImageCache.mBitmapCache.containsKey(url)) {
			// se ho già bitmap in cache
			Bitmap bm = mImageCache.get(url);
			if (imageView != null) {
				imageView.setImageBitmap(bm);
				imageView.invalidate();
			}

			if (imageCacheListener != null) {
				imageCacheListener.onImageFillSucceded(imageView, bm);
			}

			mImageCache.reserve(imageView, url, position);
		} else {
			// The URL is marked scheduled and its waiting list is started before the download
			// begins, so later calls for the same URL append their view instead of downloading
			// again.
			if (!mImageCache.mScheduledImages.contains(url)) {
				// se l'immagine non è già stata schedulata per il download
				mImageCache.mScheduledImages.add(url);
				ArrayList<View> temp = new ArrayList<View>();
				temp.add(imageView);
				mImageCache.mViewsRequestedCache.put(url, temp);
				// scarico il file nella cartella dei download
				ImageDownloadService.getInstance().downloadImage(url, false, false,
						new ImageDownloadServiceListener() {

							@Override
							public void downloadImagePerformed(String url, String fileName) {
								if (mDestroyed) {
									return;
								}

								FileInputStream fis = null;
								BufferedInputStream bis = null;
								Bitmap bitmap = null;

								try {
									fis = new FileInputStream(fileName);
									bis = new BufferedInputStream(fis);

									// The stream is decoded once, however many views asked for it.
									if (imageCacheListener != null) {
										bitmap = imageCacheListener.onDecodeBitmapStream(bis);
									}

									if (bitmap == null) {
										bitmap = BitmapFactory.decodeStream(bis);
									}

									// The bitmap is cached and reserved only if decoding succeeded
									// and the first view was non-null. Otherwise nothing is
									// cached, and the posted update still runs with a null bitmap.
									if (imageView != null && bitmap != null) {
										mImageCache.put(url, bitmap);
										mImageCache.reserve(imageView, url, position);
									}

									final Bitmap finalBitmap = bitmap;
									mHandler.post(new Runnable() {

										@Override
										public void run() {

											// With no tag, a negative position or no stored row at
											// that position, every waiting view is updated.
											// Otherwise the tagged view must be found in the row
											// and the bitmap must be non-null. For example, tag
											// "img" and position 3 with row 3 stored looks up
											// findViewWithTag("img") in that row.
											if (tag == null || position < 0
													|| mViewCache.get(position) == null) {
												// metto l'immagine a tutti quelli che l'avevano richiesta
												if (imageView != null) {
													ArrayList<View> array =
															mImageCache.mViewsRequestedCache.get(url);
													if (array != null) {
														for (View viewItem : array) {
															ImageView requestingView =
																	(ImageView) viewItem;
															requestingView.setImageBitmap(finalBitmap);
															requestingView.invalidate();
															mImageCache.reserve(requestingView,
																	url,
																	position);
														}
													}

													// Here the listener is told once, for the first
													// view; the tagged branch below notifies it once per
													// waiting view.
													if (imageCacheListener != null
															&& finalBitmap != null) {
														imageCacheListener.onImageFillSucceded(imageView,
																finalBitmap);
													}
												}
											} else {
												ImageView iv =
														(ImageView) mViewCache.get(position)
																.findViewWithTag(tag);

												if (iv != null && finalBitmap != null) {
													ArrayList<View> array =
															mImageCache.mViewsRequestedCache.get(url);
													if (array != null) {
														for (View viewItem : array) {
															ImageView requestingView =
																	(ImageView) viewItem;
															requestingView.setImageBitmap(finalBitmap);
															requestingView.invalidate();
															mImageCache.reserve(requestingView,
																	url,
																	position);
														}
													}

													if (imageCacheListener != null) {
														ArrayList<View> requestedCacheArray =
																mImageCache.mViewsRequestedCache.get(url);
														if (requestedCacheArray != null) {
															for (View viewItem : requestedCacheArray) {
																imageCacheListener.onImageFillSucceded((ImageView) viewItem,
																		finalBitmap);
															}
														}
													}
												}
											}

											// The adapter is refreshed after either branch, even
											// when no view was changed.
											if (adapter != null) {
												adapter.notifyDataSetChanged();
											}
										}
									});
								} catch (Exception e) {
									// A decode or file error is reported as a failed download.
									e.printStackTrace();
									// This goes to the Throwable overload below, which unmarks the
									// URL and reports -1 to the listener.
									downloadImageFailed(url, e);
								} finally {
									if (bis != null) {
										try {
											bis.close();
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
									if (fis != null) {
										try {
											fis.close();
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
								}

								// Unmarking lets a later fillImageView start a fresh download when
								// nothing was cached, as after a null decode; that request
								// replaces the waiting list.
								mImageCache.mScheduledImages.remove(url);
							}

							@Override
							public void downloadImageFailed(String url, Throwable reason) {
								// Failures also unmark the URL, so the next request for it starts
								// a new download with a new waiting list.
								mImageCache.mScheduledImages.remove(url);

								mHandler.post(new Runnable() {

									@Override
									public void run() {
										if (imageCacheListener != null) {
											imageCacheListener.onImageFillFailed(imageView, -1);
										}
									}
								});
							}

							@Override
							public void downloadImageFailed(String url, final int statusCode) {
								mImageCache.mScheduledImages.remove(url);
								mHandler.post(new Runnable() {

									@Override
									public void run() {
										if (imageCacheListener != null) {
											imageCacheListener.onImageFillFailed(imageView, statusCode);
										}
									}
								});
							}
						});
			} else if (mImageCache.mViewsRequestedCache.containsKey(url)) {
				// mano mano che scendiamo le righe, aggiungiamo l'imageview della riga alla struttura
				mImageCache.mViewsRequestedCache.get(url).add(imageView);
			} else {
				ArrayList<View> temp = new ArrayList<View>();
				temp.add(imageView);
				mImageCache.mViewsRequestedCache.put(url, temp);
			}
		}
	}
}
