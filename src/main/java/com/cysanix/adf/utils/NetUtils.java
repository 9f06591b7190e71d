/*
 * Reports the active network's type and state through the application context's
 * ConnectivityManager. It maps platform values onto this class's constants and returns -1 for
 * anything it does not map. It also holds Wi-Fi and partial wake locks for the process and finds a
 * non-loopback IP address. Every query method is static; the singleton only records that init ran.
 */
package com.cysanix.adf.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 네트워킹 유틸리티 : AndroidManifest.xml에 관련 Permission 정의해야 함
 * 	<uses-permission android:name="android.permission.ACCESS_NETWORK_STATE" />
 */
public class NetUtils {
	private static final String TAG = NetUtils.class.getSimpleName();

	/**
	 * Created lazily by the first acquireLock and kept afterwards. Both locks are reference
	 * counted, so each acquireLock must be matched by one releaseLock.
	 */
	private static WifiManager.WifiLock mWifiLock = null;
	private static PowerManager.WakeLock mWakeLock = null;

	public static final int TYPE_UNKNOWN                = -1;

	// 참고 : ConnectivityManager.TYPE_MOBILE               = 0;
	// 참고 : ConnectivityManager.TYPE_WIFI                 = 1;
	// 참고 : ConnectivityManager.TYPE_WIMAX                = 6;
	public static final int TYPE_MOBILE                 = 0;
	public static final int TYPE_WIFI                   = 1;
	public static final int TYPE_WIMAX                  = 6;

	public static final int STATE_UNKNOWN               = -1;

	public static final int STATE_CONNECTED             = 1;
	public static final int STATE_CONNECTING            = 2;
	public static final int STATE_DISCONNECTED          = 3;
	public static final int STATE_DISCONNECTING         = 4;
	public static final int STATE_SUSPENDED             = 5;

	/**
	 * Created on the first getInstance call; its constructor runs init, which only sets bInit.
	 */
	private static NetUtils mInstance = null;
	private boolean bInit = false;

	private NetUtils() {
		init();
	}

	public static NetUtils getInstance() {
		if ( mInstance == null ) {
			mInstance = new NetUtils();
		}
		return mInstance;
	}

	private void init() {
		bInit = true;
	}

	/**
	 * 현재 네트워크 타입을 리턴한다. (Wifi, Mobile)
	 *
	 * @return 현재 네트워크 타입 TYPE_MOBILE(0), TYPE_WIFI(1), TYPE_WIMAX(6), TYPE_UNKNOWN(-1)
	 */
	public static int getCurrentNetworkType() {
		ConnectivityManager connectivity = (ConnectivityManager) AppUtils.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// No active network, or one that is not connected, gives TYPE_UNKNOWN. So does any other
		// type, such as Ethernet.
		if (info != null && info.isConnected()) {
			switch (info.getType()) {
			case ConnectivityManager.TYPE_MOBILE:
				return TYPE_MOBILE;
			case ConnectivityManager.TYPE_WIFI:
				return TYPE_WIFI;
			case ConnectivityManager.TYPE_WIMAX:
				return TYPE_WIMAX;
			default:
				break;
			}
		}
		return TYPE_UNKNOWN;
	}

	/**
	 * 현재 네트워크의 상태를 리턴한다.(Connected, Disconnected)
	 *
	 * @return 현재 네트워크의 연결 상태 STATE_CONNECTED(1), STATE_CONNECTING(2), STATE_DISCONNECTED(3), STATE_DISCONNECTING(4), STATE_SUSPENDED(5), STATE_UNKNOWN(-1)
	 */
	public static int getNetworkState() {
		ConnectivityManager connectivity = (ConnectivityManager) AppUtils.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// Only a network for which isConnected is true reaches the switch; with no active network
		// the result is STATE_UNKNOWN.
		if (info != null && info.isConnected()) {
			NetworkInfo.State state = info.getState();
			switch (state) {
			case CONNECTED:
				return STATE_CONNECTED;
			case CONNECTING:
				return STATE_CONNECTING;
			case DISCONNECTED:
				return STATE_DISCONNECTED;
			case DISCONNECTING:
				return STATE_DISCONNECTING;
			case SUSPENDED:
				return STATE_SUSPENDED;
			default:
				break;
			}
		}
		return STATE_UNKNOWN;
	}

	public static boolean isConnected()
	{
		// CONNECTING counts as connected here, so true may come back before the link is fully up.
		int state = NetUtils.getNetworkState();
		if(state == NetUtils.STATE_CONNECTED || state == NetUtils.STATE_CONNECTING)
			return true;
		else
			return false;
	}

	/**
	 * 와이파이 및 전원 상태을 유지한다.
	 */
	public static void acquireLock()
	{
		if( mWifiLock == null ){
			WifiManager wifiManager = (WifiManager)AppUtils.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			mWifiLock = wifiManager.createWifiLock("Photo Punch");
			mWifiLock.setReferenceCounted(true);
		}
		// Acquired on every call, even right after creation, so each call adds one to the count.
		mWifiLock.acquire();

		if ( mWakeLock == null ) {
			PowerManager powerManager = (PowerManager)AppUtils.getApplicationContext().getSystemService(Context.POWER_SERVICE);
			mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Photo Punch");
			mWakeLock.setReferenceCounted(true);
		}
		mWakeLock.acquire();
	}

	public static void releaseLock()
	{
		// Skipped for a lock that was never created. Because both locks are reference counted, a
		// release with no matching acquire makes the platform throw.
		if(mWifiLock != null){
			mWifiLock.release();
		}
		if ( mWakeLock != null ) {
			mWakeLock.release();
		}
	}

	public static String getIpAddress() {
		String ipAddress = null;

		try {
			 // Returns the first non-loopback address in enumeration order, IPv4 or IPv6 alike, so
			 // it may return a link-local IPv6 address. It returns null if none is found or if
			 // enumeration throws SocketException.
			 for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				 NetworkInterface intf = en.nextElement();
				 for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					 InetAddress inetAddress = enumIpAddr.nextElement();
					 if (!inetAddress.isLoopbackAddress()) {
						 ipAddress = inetAddress.getHostAddress().toString();
		                return ipAddress;
					 }
				 }
			 }
		} catch (SocketException ex) {
			LogU.e(TAG, ex.toString());
		}
		return ipAddress;
	}
}
