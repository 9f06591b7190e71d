/*
 * Disk cache for downloaded images on external storage, capped by file count and by a free-space
 * floor. A static list of file names, ordered least to most recently used, mirrors the cache
 * directory; init, or a later media-mounted broadcast, fills it from disk and deletes files older
 * than 30 days, and an unmount broadcast clears it. getImage turns a URL and size into a hashed
 * file name, decodes the cached file unless the server copy is newer, and otherwise calls
 * download, which first evicts old files through canCaching. imageDownload is a separate static
 * helper that saves a URL to a given path.
 */
package com.cysanix.adf.utils.images;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import com.cysanix.adf.utils.AppUtils;
import com.cysanix.adf.utils.Constants;
import com.cysanix.adf.utils.ImageUtils;
import com.cysanix.adf.utils.LogU;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;

public class ImageFileCache {
	private static final String TAG = ImageFileCache.class.getSimpleName();
	private static final String EXTENSION = ".jpg";
	private static final String NOMEDIA = ".nomedia";
	/**
	 * 3,600,000 ms × 24 × 30 = 2,592,000,000 ms, which is more than int can hold, so the long
	 * literal is needed.
	 */
	private static final long EXPIREDATE = 3600000L * 24 * 30;  // 30 days
	
	private static ImageFileCache mInstance = null; 
	public static synchronized ImageFileCache getInstance() {
		if(mInstance == null) {
			mInstance = new ImageFileCache();			
		}
		return mInstance;
	}
	private ImageFileCache() {}
	
	/**
	 * Also the lock for every read and change of the cache order; the head is the least recently
	 * used name, so eviction takes from the front.
	 */
	private static final LinkedList<String> mCacheOrder = new LinkedList<String>();
	private boolean bInit = false;
	
	public void init() {
		// If storage isn't mounted at this moment, neither the receiver nor the name list is set
		// up.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
			filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
			AppUtils.getApplicationContext().registerReceiver(mMediaMountReceiver, filter);
			initCache();
		}
	}
	
	public void destroy() {
		synchronized(mCacheOrder) {
			bInit = false;
			mCacheOrder.clear();
		}
	}
	
	BroadcastReceiver mMediaMountReceiver =  new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, final Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
				if(!bInit) {
					// The rebuild scans the directory and may delete files, so it runs on a new
					// thread instead of the thread that delivers the broadcast.
					Thread t = new Thread() {
						public void run() {
							initCache();
						}
					};
					t.start();
				} else {
					// already started.
				}
			} else if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
				destroy();
			}
		}
	};
	
	private void initCache() {		
		File dir = new File(Constants.IMAGE_CACHE_DIR);
		if (!dir.exists()) {
			boolean isCreated = dir.mkdirs();
			if(!isCreated) {
				LogU.e(TAG, "failed to create cache dir. path=" + dir.getAbsolutePath());
				return;
			}
			try {
				// create .nomedia
				File nomedia = new File(dir.getPath() + "/" + NOMEDIA);
				nomedia.createNewFile();
			} catch (IOException e) {
			}
			
		}

		long time = System.currentTimeMillis();
		File children[] = dir.listFiles();
		if (children != null) {			
			// Sorting oldest first makes the rebuilt list start with the files canCaching should
			// evict first.
			Arrays.sort(children, new DateComparator());			
			for (File child : children) {
				if (!child.isDirectory()) {
					synchronized(mCacheOrder) {
						// delete expired file						
						if(time - child.lastModified() < EXPIREDATE) {
							mCacheOrder.addLast(child.getName());
						} else {
							child.delete();
						}						
					}
				}
			}
		}	
		bInit = true;
	}
	
	private String getFilenameFromURL(String url, int width, int height) {
		// The name is the decimal String.hashCode of "width_height_url", so it can start with a
		// minus sign.
		return (width + "_" + height + "_" + url).hashCode() + "";
	}
	
	public Bitmap getImage(final String url, int thumbnailWidth, int thumbnailHeight, boolean checkLMT) {		
		String filename = getFilenameFromURL(url, thumbnailWidth, thumbnailHeight);
		String localPath = Constants.IMAGE_CACHE_DIR + "/" + filename;
		
		synchronized (mCacheOrder) {			
			int index = mCacheOrder.indexOf(filename);			
			long lastmodified = 0;
			
			// A name not in the list has no known file, so it downloads with lastmodified 0 and
			// download takes the time from the server response.
			if(index < 0 ) {
				return download(url, localPath, filename, lastmodified, thumbnailWidth, thumbnailHeight);
			} else {
				File f = new File(localPath);
				if(f.exists()) {
					// URLConnection.getLastModified returns 0 when the header is absent, and an
					// IOException also leaves 0; both count as not newer than the local file.
					if(checkLMT) {
						try {
							URL imageUrl = new URL(url);
							URLConnection ucon = imageUrl.openConnection();
							ucon.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_8_3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/28.0.1500.95 Safari/537.36");
							lastmodified = ucon.getLastModified();
						} catch (IOException e) {
						}
					}
					
					LogU.d(TAG, "url = " + url + ", url lmt = " + lastmodified + ", local lmt " + f.lastModified());
					// Example: server 1000, local 2000 reuses the file; server 3000, local 2000
					// deletes it and downloads again, passing 3000 so the new file gets the server
					// time.
					if(lastmodified <= f.lastModified()) {
						LogU.d(TAG, "reuse");				
						BitmapFactory.Options op = ImageUtils.getBitmapOptions(localPath, thumbnailWidth, thumbnailHeight);
						Bitmap bitmap = BitmapFactory.decodeFile(localPath, op);
						
						// Touching the file marks it recent for the next initCache sort; the name
						// returns to the list tail only if decoding succeeded.
						AppUtils.updateLastModifiedTime(f, System.currentTimeMillis());
						mCacheOrder.remove(filename);
						
						if(bitmap != null) {
							mCacheOrder.addLast(filename);
							return bitmap;
						}						
					}
					// Reached when the server copy is newer or the cached file didn't decode.
					f.delete();
				}
				return download(url, localPath, filename, lastmodified, thumbnailWidth, thumbnailHeight);
			}
		}
	}

	/**
	 * Writes only when more than 10 × 1024 × 1024 = 10,485,760 bytes are free, and never touches
	 * the name list; any exception is logged and gives false.
	 */
	public static boolean imageDownload(final String url, final String path) {
		boolean ret = false;

		LogU.d(TAG, "image Download " + url);

		try {
			java.net.URL imageUrl = new java.net.URL(url);
			URLConnection ucon = imageUrl.openConnection();
			ucon.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_8_3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/28.0.1500.95 Safari/537.36");
			LogU.d(TAG, "open connection");

			boolean bWritableOnDisk = hasEnoughSpace(10 * 1024 * 1024);
			if(bWritableOnDisk) {
				LogU.d(TAG, "can write");
				BufferedInputStream bis = new BufferedInputStream(new FlushedInputStream(ucon.getInputStream()));

				final FileOutputStream fos = new FileOutputStream(new File(path));
				int len = 0;
				byte[] current = new byte[1024];

				LogU.d(TAG, "before reading");
				while ((len = bis.read(current)) > 0) {
					fos.write(current, 0, len);
					LogU.d(TAG, "reading " + len + " bytes");
				}
				LogU.d(TAG, "after reading");

				fos.close();
				bis.close();

				ret = true;
			}
		} catch (final IOException e) {
			LogU.w(TAG, e.toString() + ", " + url);
		} catch (final Exception e) {
			LogU.w(TAG, e.toString() + ", " + url);
		}
		return ret;
	}
	
	/**
	 * When canCaching allows, streams the body to the cache file, decodes a possibly downscaled
	 * bitmap from it, lists the name and stamps the file with the given or server time; otherwise
	 * decodes straight from the stream without saving. An IOException before decoding gives null.
	 */
	private Bitmap download(final String url, String path, String filename, long lastmodifiedtime, int thumbnailWidth, int thumbnailHeight) {
		Bitmap bitmap = null;
		
		try {
			java.net.URL imageUrl = new  java.net.URL(url);			
			URLConnection ucon = imageUrl.openConnection();
			ucon.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_8_3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/28.0.1500.95 Safari/537.36");
			ucon.setConnectTimeout(Constants.IMAGEDOWNLOAD_TIME_OUT);
			
			// canCaching may delete old files to make room, so it runs before any bytes are
			// written.
			boolean bWritableOnDisk = canCaching();
			
			BufferedInputStream bis = new BufferedInputStream(new FlushedInputStream(ucon.getInputStream()));
			if(bWritableOnDisk) {
				File file = new File(path);
				final FileOutputStream fos = new FileOutputStream(file);
				int len = 0;
				byte[] current = new byte[1024];
				
				LogU.d(TAG, "before reading");
				while ((len = bis.read(current)) > 0) {
					fos.write(current, 0, len);
				}
				
				fos.close();
				bis.close();
				
				BitmapFactory.Options op = ImageUtils.getBitmapOptions(path, thumbnailWidth, thumbnailHeight);
				bitmap = BitmapFactory.decodeFile(path, op);
				
				// The name is listed even when decoding returned null.
				mCacheOrder.addLast(filename);	
				boolean isLMTChanged = false;
				if(lastmodifiedtime > 0) {
					isLMTChanged = AppUtils.updateLastModifiedTime(file, lastmodifiedtime);
					
				} else {
					isLMTChanged = AppUtils.updateLastModifiedTime(file, ucon.getLastModified());
					
				}
				if(!isLMTChanged) {
					LogU.e(TAG, "failed to set lastModifiedTime. path=" + filename);
				}
				return bitmap;
			}
			bitmap = BitmapFactory.decodeStream(bis);
			bis.close();
		} catch (final IOException e) {
			LogU.w(TAG, e.toString() + ", " + url);
		}
		
		return bitmap;
	}
	
	
	/**
	 * Example: 1,000 free blocks of 4,096 bytes is 4,096,000 bytes, so asking for 10 MiB returns
	 * false; the test is strictly less than.
	 */
	private static boolean hasEnoughSpace(long size) {
		File path = Environment.getExternalStorageDirectory();	
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return size < availableBlocks * blockSize;
	}
	
	public static class FlushedInputStream extends FilterInputStream {
		public FlushedInputStream(final InputStream inputStream) {
			super(inputStream);
		}

		@Override
		public long skip(final long n) throws IOException {
			long totalBytesSkipped = 0L;
			while (totalBytesSkipped < n) {
				long bytesSkipped = in.skip(n - totalBytesSkipped);
				if (bytesSkipped == 0L) {
					final int b = read();
					if (b < 0) {
						break; // we reached EOF						
					} else {
						bytesSkipped = 1; // we read one byte
					}
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}

	static class DateComparator implements Comparator<File>, Serializable {
		private static final long serialVersionUID = 2550981118562005435L;

		public int compare(final File f1, final File f2) {
			// Compares instead of subtracting, so a large long difference can't overflow an int
			// result; ascending order puts the oldest file first.
			return (f1.lastModified() > f2.lastModified() ? 1 : (f1.lastModified() < f2.lastModified() ? -1 : 0));
		}
	}
	
	/**
	 * Returns true once fewer than IMAGE_FILECACHE_MAX_COUNT names are listed and more than
	 * IMAGE_FILECACHE_MIN_SDSIZE bytes are free, deleting the head file on each pass until both
	 * hold. It returns false only when the list empties first.
	 */
	private static boolean canCaching() {
		final int minsize = Constants.IMAGE_FILECACHE_MIN_SDSIZE;
		final int maxcount = Constants.IMAGE_FILECACHE_MAX_COUNT;
		
		boolean ret = false;
		if(mCacheOrder.size() < maxcount  && hasEnoughSpace(minsize)) {
			ret = true;
		} else {
			// evict the oldest cached files until there is room
			while(mCacheOrder.size() >= maxcount || !hasEnoughSpace(minsize)) {
				if(mCacheOrder.size() == 0) {
					return false;					
				}
				final String name = mCacheOrder.getFirst();
				final File f = new File(Constants.IMAGE_CACHE_DIR + "/" + name);
				// The entry is removed even if the delete fails, so each pass shortens the list
				// and the loop ends.
				f.delete();
				mCacheOrder.removeFirst();
			}
			ret =  true;
		}
		return ret;
	}	
}
