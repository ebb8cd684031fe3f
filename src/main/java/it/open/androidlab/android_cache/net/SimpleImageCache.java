/*
 * Process-wide singleton that keeps decoded bitmaps by URL, the views that show each URL, and
 * reservations held as sets of positions per URL. reserve records a view and a position. unreserve
 * drops a position and removes the URL's entry once no position is left.
 * clearUnreservedBitmapCache recycles only bitmaps whose URL has no reservation, after detaching
 * drawables from the views recorded for that URL. reset clears every map and recycles every
 * bitmap, reserved or not.
 */
package it.open.androidlab.android_cache.net;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import it.open.androidlab.android_cache.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SimpleImageCache
{
	/**
	 * Within this class, only reset touches this set.
	 */
	public Set<String> mScheduledImages = Collections.synchronizedSet(new HashSet<String>());
	public ConcurrentHashMap<String,Bitmap> mBitmapCache = new ConcurrentHashMap<String,Bitmap>();
	public ConcurrentHashMap<String,ArrayList<View>> mViewsCache = new ConcurrentHashMap<String,ArrayList<View>>();
	public ConcurrentHashMap<String,ArrayList<View>> mViewsRequestedCache = new ConcurrentHashMap<String,ArrayList<View>>();
	/**
	 * Maps a URL to its reserved positions. A URL counts as reserved exactly while it has an
	 * entry, because unreserve deletes an entry once its set is empty.
	 */
	public ConcurrentHashMap<String,HashSet<Integer>> mReservedBitmap = new ConcurrentHashMap<String,HashSet<Integer>>();
	public HashSet<String> mAlreadyRequestedURL = new HashSet<String>();

	private static SimpleImageCache _instance;

	private SimpleImageCache()
	{
	}
	
	public static synchronized SimpleImageCache getInstance()
	{
		if (_instance==null)
			_instance = new SimpleImageCache();
		return _instance;
	}
	
	public void unreserve(String url, int position)
	{
		if (mReservedBitmap.containsKey(url))
		{
			HashSet<Integer> cnt = mReservedBitmap.get(url);
			cnt.remove(position);
			// Deleting the emptied set is what ends the reservation. For example, with {2,5},
			// unreserve(url,2) leaves {5} and the URL stays reserved; unreserve(url,5) then
			// removes the entry.
			if (cnt.size()==0)
				mReservedBitmap.remove(url);
		}
	}
	
	public boolean isReserved(String url)
	{
		return mReservedBitmap.containsKey(url);
	}
	
	public void reserve(View v, String url, int position)
	{
		HashSet<Integer> cnt;
		if (mReservedBitmap.containsKey(url))
		{
			cnt = mReservedBitmap.get(url);
		}
		else
		{
			cnt = new HashSet<Integer>();
			mReservedBitmap.put(url, cnt);
		}
		
		// The view is appended on every call, so reserving the same view twice lists it twice. A
		// repeated position has no effect on the set.
		if (mViewsCache.containsKey(url))
			mViewsCache.get(url).add(v);
		else
		{
			ArrayList<View> temp = new ArrayList<View>();
			temp.add(v);
			mViewsCache.put(url,temp);
		}
		cnt.add(position);
	}
	
	public void unreserveAllForPosition(int i)
	{
		// Only keys of mBitmapCache are visited, so a URL reserved without a cached bitmap keeps
		// this position.
		ArrayList<String> keyset = getKeySetAsArray(mBitmapCache.keySet());
		for (String k : keyset)
			if (k!=null)
				unreserve(k, i);
	}
	
	private ArrayList<String> getKeySetAsArray(Set<String> s)
	{
		// The keys are copied into a list so that callers can remove map entries while looping.
		// Null keys are skipped, and an exception ends the copy with the keys gathered so far.
		ArrayList<String>list = new ArrayList<String>();
		try
		{
			Iterator<String> his = s.iterator();
			while (his.hasNext())
			{
				String temp = his.next();
				if (temp!=null)
					list.add(temp);
			}
		}
		catch (Exception e)
		{
		}
		return list;
	}

	public void clearUnreservedBitmapCache()
	{
		int cnt=0;
		ArrayList<String> keyset = getKeySetAsArray(mBitmapCache.keySet());
		for (String k : keyset)
		{
			if (k!=null && !isReserved(k))
			{
				Bitmap bm = mBitmapCache.get(k);
				// A bitmap that is already recycled fails this test and stays in mBitmapCache.
				if (bm!=null && !bm.isRecycled())
				{
					// Drawables are detached from every view before recycle, so no view keeps
					// drawing a recycled bitmap.
					// A bitmap put with no reserve has no view list.
					List<View> views = mViewsCache.containsKey(k) ? mViewsCache.get(k) : new ArrayList<View>();
					for (View v : views)
					{
						v.setBackgroundDrawable(null);
						if (v instanceof ImageView)
							((ImageView) v).setImageDrawable(null);
					}
			        mViewsCache.remove(k);
			        mViewsRequestedCache.remove(k);
					Utils.hardLong("Recycled " + k);
					bm.recycle();
					cnt++;
					mBitmapCache.remove(k);
				}
			}
		}
		Utils.hardLong("Recycled " + cnt + " bitmaps");
	}
	
	public void reset()
	{
		mReservedBitmap.clear();
		mScheduledImages.clear();
		mAlreadyRequestedURL.clear();
		for (ArrayList<View> l : mViewsCache.values())
			for (View v : l)
			{
				// A null view fails instanceof here and is skipped by the next check.
				if (v instanceof ImageView)
					((ImageView) v).setImageDrawable(null);
				if (v != null)
					v.setBackgroundDrawable(null);
			}
		for (ArrayList<View> l : mViewsRequestedCache.values())
			for (View v : l)
			{
				if (v instanceof ImageView)
					((ImageView) v).setImageDrawable(null);
				if (v != null)
					v.setBackgroundDrawable(null);
			}

		for (Bitmap bm : mBitmapCache.values())
			if (bm!=null && !bm.isRecycled())
				bm.recycle();
		mViewsCache.clear();
		mBitmapCache.clear();
		mViewsRequestedCache.clear();
	}
	
	public void put(String url, Bitmap bitmap)
	{
		try
		{
			// A null URL or bitmap is ignored. A second put for the same URL replaces the bitmap
			// without recycling the old one.
			if (url!=null && bitmap!=null)
				mBitmapCache.put(url, bitmap);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Utils.hardLong("exception put image cache " + url);
			Utils.hardLong("exception put image cache " + bitmap);
		}
	}
	
	public Bitmap get(String url)
	{
		// Returns null when the URL has no cached bitmap.
		return (mBitmapCache.containsKey(url) ? mBitmapCache.get(url) : null);
	}	
}
