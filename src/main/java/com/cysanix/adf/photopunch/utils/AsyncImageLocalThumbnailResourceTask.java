/*
 * Loads an asset image off the UI thread and sets it on the view. It first tries the memory cache
 * under the asset path and the view size read when the task was created. On an AsyncImageWidget,
 * preDownload runs before loading, and postDownload runs after the result is applied if the view
 * still exists.
 */
package com.cysanix.adf.photopunch.utils;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.cysanix.adf.utils.LogU;
import com.cysanix.adf.utils.images.AsyncImageWidget;
import com.cysanix.adf.utils.images.BitmapMemoryCache;

import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Decodes an image from the assets (a thumbnail such as "T/name") and sets it on the view.
 * Decoded thumbnails are kept in BitmapMemoryCache under the view's size.
 */
public class AsyncImageLocalThumbnailResourceTask extends AsyncTask<String, Void, Drawable> {
	private static final String TAG = AsyncImageLocalThumbnailResourceTask.class.getSimpleName();
	/**
	 * A weak reference keeps a pending task from holding a discarded view; onPostExecute does
	 * nothing once it is gone.
	 */
	private final WeakReference<ImageView> mImageView;
	private final AssetManager mAssetManager;
	private final int mWidth;
	private final int mHeight;

	public AsyncImageLocalThumbnailResourceTask(ImageView imageView, AssetManager am) {
		mImageView = new WeakReference<ImageView>(imageView);
		mAssetManager = am;
		// The size is read when the task is built, so a view not laid out yet gives 0 by 0, and
		// the cache entry is stored and looked up under that size.
		mWidth = imageView.getWidth();
		mHeight = imageView.getHeight();
	}

	@Override
	protected void onPreExecute() {
		ImageView view = mImageView.get();
		if (view instanceof AsyncImageWidget) {
			((AsyncImageWidget) view).preDownload();
		}
	}

	@Override
	protected Drawable doInBackground(String... params) {
		String path = params[0];
		Drawable d = BitmapMemoryCache.getInstance().getImage(path, mWidth, mHeight);
		if (d != null) {
			return d;
		}
		try {
			InputStream is = mAssetManager.open(path);
			Bitmap bitmap;
			try {
				// decodeStream returns null for data it cannot decode; then nothing is cached and
				// the task returns null.
				bitmap = BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
			if (bitmap != null) {
				d = new BitmapDrawable(bitmap);
				BitmapMemoryCache.getInstance().putImage(path, d, mWidth, mHeight);
			}
		} catch (Exception e) {
			// Any failure, such as a missing asset, is only logged, and null is returned.
			LogU.w(TAG, e.toString() + ", " + path);
		}
		return d;
	}

	@Override
	protected void onPostExecute(Drawable d) {
		ImageView view = mImageView.get();
		if (view == null) {
			return;
		}
		// A null result leaves the view's current image in place, but postDownload still runs.
		if (d != null) {
			view.setImageDrawable(d);
		}
		if (view instanceof AsyncImageWidget) {
			((AsyncImageWidget) view).postDownload();
		}
	}
}
