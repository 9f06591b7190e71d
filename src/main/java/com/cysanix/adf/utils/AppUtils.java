/*
 * Application-wide helpers. init must run once at startup and in this order: Constants first so
 * the version is loaded, then LogU with the configured level, then DebugUtils. The static methods
 * need no instance. They give the application context, register receivers in a way that depends on
 * the API level, format a past date as a compact string, and set a file's modification time with a
 * fallback.
 */
package com.cysanix.adf.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.cysanix.adf.photopunch.PhotoPunchApplication;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.Calendar;

public class AppUtils{

	/**
	 * Created eagerly at class load, so getInstance never returns null.
	 */
	private static AppUtils mInstance = new AppUtils();
	
	private AppUtils() {
		
	}
	
	public static AppUtils getInstance() {
		return mInstance;
	}
	
	public void init() {
		// Runs first because later steps read values from Constants, such as the log level.
		Constants.init(PhotoPunchApplication.getAppContext());
		
		LogU.init(Constants.LOGLEVEL);
		
		DebugUtils.init();
		
	}
	
	public static Context getApplicationContext() {
		return PhotoPunchApplication.getAppContext();
	}
	
	/**
	 * Registers a receiver for the app's own broadcasts, closed to other apps. RECEIVER_NOT_EXPORTED
	 * exists only from API 33, so older versions use the two-argument overload.
	 */
	public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}
	
	/**
	 * Returns the date theDayBefore days back as year, two-digit month and two-digit day. The "00"
	 * pattern pads month and day, while a four-digit year prints in full. Calendar months start at
	 * 0, hence month+1, so January becomes "01". Passing 0 gives today, and a negative value moves
	 * forward.
	 */
	public static String getYesterday(int theDayBefore) {  
	    Calendar rightNow = Calendar.getInstance();
	    theDayBefore *= -1;
	    rightNow.add( Calendar.DATE, theDayBefore);
  
	    int year = rightNow.get(Calendar.YEAR);
	    int month = rightNow.get(Calendar.MONTH);
	    int date = rightNow.get(Calendar.DATE);
   
	    DecimalFormat decimalFormat = new DecimalFormat("00");
	    String yesterday = decimalFormat.format(year) + decimalFormat.format((month+1)) + decimalFormat.format(date);
	    return yesterday;
    } 
	
    /**
     * Returns false for a missing file. Otherwise it first tries setLastModified. If that fails,
     * the fallback only forces the time to change to the current time, not to aLMT. Success is
     * then judged by whether the time differs from before.
     */
    public static boolean updateLastModifiedTime(File file, long aLMT) {
        boolean bRet = false;
        
        if(!file.exists()) {
            bRet = false;
        } else {
            bRet = file.setLastModified(aLMT);
            if(!bRet) {
                long prevLMT = file.lastModified();
                RandomAccessFile raf = null;
                try {
                    // Touch the file by growing and restoring its length to force a new modification time
                    raf = new RandomAccessFile(file, "rw");
                    // Growing by one byte and then restoring the old length leaves the contents
                    // unchanged but counts as a write.
                    long len = raf.length();
                    raf.setLength(len + 1L);
                    raf.setLength(len);
                    raf.close();
                    bRet = prevLMT != file.lastModified();
                    if(!bRet) {
                        LogU.e("updateLastModifiedTime", "workaround failed : w=" + file.canWrite() + ", r=" + file.canRead() + ", size=" + file.length() + ", curLMT=" + file.lastModified() + ", target=" + aLMT);
                    }
                } catch (IOException e) {
                    LogU.e("updateLastModifiedTime", "workaround error : " + e);
                } finally {
                    // Closes again here so the file is released when setLength throws before the
                    // close above runs.
                    if(raf != null) {
                        try {
                            raf.close();
                        } catch (IOException e) {
                            LogU.e("updateLastModifiedTime", "close error : " + e);
                        }
                    }
                }
            }
        }
        
        return bRet;
    }
	
}
