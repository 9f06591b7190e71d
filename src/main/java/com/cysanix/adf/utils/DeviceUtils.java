/*
 * Singleton that reads device facts and caches each in a field. A null or empty string, or zero
 * for numbers, means the value has not been read yet, so a failed or empty read is tried again on
 * the next call. It covers telephony data, the serial number, display size and density, and
 * conversions between dp and pixels. Display size and density come from the application context
 * held by AppUtils.
 */
package com.cysanix.adf.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.DataInputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

public class DeviceUtils {
	
	private static DeviceUtils mInstance = null;
	
	private String mMdn = null;
	private boolean bCTSOK = false;
	/**
	 * Set on the first checkCTSCert call so the shell command runs only once; bCTSOK then holds
	 * the cached answer.
	 */
	private boolean bInitCTSCheck = false;
	
	private String mSerialNumber = null;
	private String mOperatorName = null;
	private String mSimCountryISO = null;
	
	private float mDensity = 0;
	private int mDisplayWidth = 0;
	private int mDisplayHeight = 0;
	
	
	private DeviceUtils() {
	}
	
	public static DeviceUtils getInstance() {
		if (mInstance == null) {
			mInstance = new DeviceUtils();
		}
		
		return mInstance;
	}
	
	public String getMDN(Context context) {
		// On a device with no phone radio the number stays null and becomes "", so the lookup is
		// repeated on every call.
		if (mMdn == null || mMdn.equals("")) {
			TelephonyManager telephony = (TelephonyManager)context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
			if (telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
				mMdn = telephony.getLine1Number();
			}
		}
		
		if (mMdn == null) {
			mMdn = "";
		}
		
		return mMdn;
	}
	
	/**
	 * 단말기의 cts 인증서 유무를 체크.
	 */
	public boolean checkCTSCert() {
		if (bInitCTSCheck) {
			return bCTSOK;
		}

		bInitCTSCheck = true;
		bCTSOK = false;
		try {
			// Runs getprop and reads only its first output line; only "1" counts as certified.
			Process proc = Runtime.getRuntime().exec("getprop ro.cts.cert");
			DataInputStream is = new DataInputStream(proc.getInputStream());

			try {
				String str = is.readLine();
				// equalsIgnoreCase returns false for a null line, such as empty output.
				if ("1".equalsIgnoreCase(str)) {
					bCTSOK = true;
				}
				is.close();
			} catch (Exception e) {
				bCTSOK = false;
			} finally {
				try {
					is.close();
				} catch (Exception e) {
				}
				proc.destroy();
			}

		} catch (Exception e) {
			bCTSOK = false;
		}

		return bCTSOK;
	}
	
	/**
	 * 지정된 apk가 설치되어 있는지 체크.
	 * @param strPackageName 체크할 app의 패키지 명.
	 */
	public boolean checkAppExists(Context context, String strPackageName) {
		PackageInfo pi = null;

		try {
			pi = context.getPackageManager().getPackageInfo(strPackageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// A missing package throws NameNotFoundException, leaves pi null and gives false.
		return pi != null ? true : false;
	}

	public String getSerialNumber() {
		if (mSerialNumber == null || mSerialNumber.equals("")) {
			try {
				Class<?> c = Class.forName("android.os.SystemProperties");
				Method get = c.getMethod("get", String.class);
				// SystemProperties is a hidden platform class, so it is reached by reflection; get
				// is static, so the receiver passed to invoke is ignored. Any failure leaves null,
				// and the read is tried again next call.
				mSerialNumber = (String)get.invoke(c, "ro.serialno");
			} catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
				mSerialNumber = null;
			}
		}
		
		return mSerialNumber;
	}
	
	public String getOperatorName() {
		if (mOperatorName == null || mOperatorName.equals("")) {
			TelephonyManager telephony = (TelephonyManager) AppUtils.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
			String son = telephony.getSimOperatorName().toLowerCase(Locale.getDefault());
			String non = telephony.getNetworkOperatorName().toLowerCase(Locale.getDefault());
			
			// The network operator name is checked second, so it wins whenever both names are
			// non-empty; if both are empty the field stays null.
			if (son != null && !son.equals("")) {
				mOperatorName = son;
			}
			
			if (non != null && !non.equals("")) {
				mOperatorName = non;
			}
		}
		
		return mOperatorName;
	}
	
	public String getSimCountryISO() {
		if (mSimCountryISO == null || mSimCountryISO.equals("")) {
			TelephonyManager telephony = (TelephonyManager) AppUtils.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
			// An empty result is not treated as cached, so it is read again next time.
			mSimCountryISO = telephony.getSimCountryIso();
		}
		
		return mSimCountryISO;
	}
	
	/**
	 * forceReload clears the cache, for example after the screen rotates.
	 */
	public int getDisplayWidth(boolean forceReload) {
		if (forceReload == true) {
			mDisplayWidth = 0;
		}
		
		return getDisplayWidth();
	}
	
	public int getDisplayWidth() {
		// Zero means not yet read; the first read is cached until forceReload.
		if (mDisplayWidth == 0) {
			Display display = ((WindowManager)AppUtils.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			mDisplayWidth = display.getWidth();
		}
		
		return mDisplayWidth;
	}
	
	public int getDisplayHeight(boolean forceReload) {
		if (forceReload == true) {
			mDisplayHeight = 0;
		}
		
		return getDisplayHeight();
	}
	
	public int getDisplayHeight() {
		if (mDisplayHeight == 0) {
			Display display = ((WindowManager)AppUtils.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			// Subtract a 25dp status bar from the display height
			mDisplayHeight = display.getHeight() - (int)(25 * getDeviceDensity() + 0.5f);
		}
		
		return mDisplayHeight;
	}
	
	public int getOrientation() {
		Configuration config = AppUtils.getApplicationContext().getResources().getConfiguration();
		return config.orientation;
	}
	
	public float getDeviceDensity() {
		// Density is read once and then served from the field.
		if (mDensity == 0) {
			DisplayMetrics metric = AppUtils.getApplicationContext().getResources().getDisplayMetrics();
			mDensity = metric.density;
		}
		
		return mDensity;
	}
	
	public int convertDIPtoPixel(float dip) {
		// Adding 0.5 before truncating rounds to the nearest pixel: at density 1.5, 3 dip gives
		// 4.5 + 0.5 = 5.0, which becomes 5.
		return (int)(getDeviceDensity() * dip + 0.5f);
	}
	
	public float convertPixelToDip(int pixel) {
		// Not rounded; at density 1.5, 5 pixels give about 3.33 dip.
		return (pixel / getDeviceDensity());
	}
	
	public int measureText(String a_sText, Typeface a_oTypeFace, float a_nFontSize) {
		Paint oPaint = new Paint();
	
		oPaint.setTypeface(a_oTypeFace);
		oPaint.setTextSize(a_nFontSize);
		
		// The width in pixels from a fresh Paint with the given typeface and size, rounded to the
		// nearest whole pixel.
		return (int) (oPaint.measureText(a_sText) + 0.5f);
	}
}
