/*
 * Process-wide LRU cache of Drawables keyed by thumbnail size plus source key. The static map
 * holds the images and the static list holds keys from least to most recently used; both are
 * guarded by locking the map. A hit moves its key to the tail, and an insert evicts from the head
 * once the count exceeds Constants.IMAGE_MEMCACHE_MAX_COUNT.
 */
package com.cysanix.adf.utils.images;

import android.graphics.drawable.Drawable;

import com.cysanix.adf.utils.Constants;

import java.util.HashMap;
import java.util.LinkedList;

public class BitmapMemoryCache {
	private static final String TAG = BitmapMemoryCache.class.getSimpleName();
	private static BitmapMemoryCache mInstance = null; 
	public static synchronized BitmapMemoryCache getInstance() {
		if(mInstance == null) {
			mInstance = new BitmapMemoryCache();			
		}
		return mInstance;
	}
	private BitmapMemoryCache() {}
	
	private static final HashMap<String, Drawable> mMemoryCache = new HashMap<String, Drawable>();
	private static final LinkedList<String> mCacheOrder = new LinkedList<String>();
	
	public Drawable getImage(String key, int thumbnailWidth, int thumbnailHeight) {
		// The key holds the size with separators before the source key, so ("a",12,3) and ("a",1,23) stay distinct.
		String newkey = thumbnailWidth + "x" + thumbnailHeight + ":" + key;
		synchronized (mMemoryCache) {
			final Drawable ret = mMemoryCache.get(newkey);
			if(ret !=  null) {
				mCacheOrder.remove(newkey);
				mCacheOrder.addLast(newkey);				
			}
			return ret; 
		}
	}
	
	public void putImage(String key, Drawable bitmap, int thumbnailWidth, int thumbnailHeight) {
		String newkey = thumbnailWidth + "x" + thumbnailHeight + ":" + key;
		synchronized (mMemoryCache) {
			// A zero width or height is never stored, so getImage for that size always returns
			// null.
			if(thumbnailWidth == 0 || thumbnailHeight == 0) {
				// ignore to cache.
				return;
			}
			
			final Drawable value = mMemoryCache.get(newkey);
			if(value != null) {
				mCacheOrder.remove(newkey);
				mCacheOrder.addLast(newkey);
				return;
			}			
		}
		
		synchronized(mMemoryCache) {
			mMemoryCache.put(newkey, bitmap);
			mCacheOrder.addLast(newkey);
			// One eviction per put is enough because each put adds at most one key.
			if(mMemoryCache.size() > Constants.IMAGE_MEMCACHE_MAX_COUNT) {
				final String delkey = mCacheOrder.removeFirst();
				mMemoryCache.remove(delkey);
			}
		}
	}
}
