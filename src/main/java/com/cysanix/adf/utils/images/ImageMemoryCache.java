/*
 * Process-wide LRU cache of Drawables under caller-built keys, using a static map plus a static
 * order list like BitmapMemoryCache. Here the lookup and insert share one lock, and images of any
 * size are stored.
 */
package com.cysanix.adf.utils.images;

import android.graphics.drawable.Drawable;

import com.cysanix.adf.utils.Constants;

import java.util.HashMap;
import java.util.LinkedList;

public class ImageMemoryCache {
	private static final String TAG = ImageMemoryCache.class.getSimpleName();
	private static ImageMemoryCache mInstance = null; 
	public static synchronized ImageMemoryCache getInstance() {
		if(mInstance == null) {
			mInstance = new ImageMemoryCache();			
		}
		return mInstance;
	}
	private ImageMemoryCache() {}
	
	private static final HashMap<String, Drawable> mMemoryCache = new HashMap<String, Drawable>();
	private static final LinkedList<String> mCacheOrder = new LinkedList<String>();
	
	public String createCacheKey(String url, int thumbnailWidth, int thumbnailHeight)
	{
	    // Example: ("img", 100, 80) gives "img_100_80".
	    return url + "_" + thumbnailWidth + "_" + thumbnailHeight;
	}
	
	public Drawable getImage(String key) {	    
		synchronized (mMemoryCache) {
			final Drawable ret = mMemoryCache.get(key);
			if(ret !=  null) {
				mCacheOrder.remove(key);
				mCacheOrder.addLast(key);				
			}
			return ret; 
		}
	}
	
	public void putImage(String key, Drawable bitmap) {		
		synchronized (mMemoryCache) {
			final Drawable value = mMemoryCache.get(key);
			// A duplicate put keeps the stored Drawable and only marks it most recently used; the
			// new one is dropped.
			if(value != null) {
				mCacheOrder.remove(key);
				mCacheOrder.addLast(key);
				return;
			}
		
			mMemoryCache.put(key, bitmap);
			mCacheOrder.addLast(key);
			if(mMemoryCache.size() > Constants.IMAGE_MEMCACHE_MAX_COUNT) {
				final String delkey = mCacheOrder.removeFirst();
				mMemoryCache.remove(delkey);
			}
		}
	}
}
