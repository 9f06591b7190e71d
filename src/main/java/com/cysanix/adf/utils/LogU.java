/*
 * Filters messages by level and hands them to a shared LogInterface. The levels reuse
 * android.util.Log's constants, so a call passes only when its level is at least mLogLevel. At the
 * default WARN, for example, v, d and i are dropped, while w and e go through. Null messages are
 * always dropped. init(int) sets up the interface before it sets the level.
 */
package com.cysanix.adf.utils;

import android.util.Log;

/**
 * 로그 레벨에 따라 LogInterface로 로그를 출력하는 클래스
 */
public class LogU {
	public static final int VERBOSE = Log.VERBOSE;
	public static final int DEBUG = Log.DEBUG;
	public static final int INFO = Log.INFO;
	public static final int WARN = Log.WARN;
	public static final int ERROR = Log.ERROR;
	public static final int ASSERT = Log.ASSERT;
	
	/*
	 * mLogLevel 이상의 레벨을 가진 로그만 출력한다.
	 */
	private static int mLogLevel = WARN;
	private static LogInterface mLogInterface = new LogInterface();
	
	
	/**
	 * Does nothing; only init(int) sets up the interface and the level.
	 */
	public static void init(){
		
	}
	
	public static void v(String TAG,String msg)
	{
		if ( mLogLevel <= LogU.VERBOSE ) {
			if ( msg != null ) 
				mLogInterface.logv(TAG,msg);				
		}
	}
	
	public static void d(String TAG,String msg)
	{
		if ( mLogLevel <= LogU.DEBUG ) {
			if ( msg != null ) 
				mLogInterface.logd(TAG,msg);				
		}
	}	

	public static void i(String TAG,String msg)
	{
		if ( mLogLevel <= LogU.INFO ) {
			if ( msg != null ) 
				mLogInterface.logi(TAG,msg);				
		}
	}	

	public static void w(String TAG,String msg)
	{
		if ( mLogLevel <= LogU.WARN ) {
			if ( msg != null ) 
				mLogInterface.logw(TAG,msg);				
		}
	}	

	public static void e(String TAG,String msg)
	{
		if ( mLogLevel <= LogU.ERROR ) {	
			if ( msg != null ) 
				mLogInterface.loge(TAG,msg);				
		}
	}	
	
	public static void init(int logLevel) {
		mLogInterface.init();
		mLogLevel = logLevel;
	}
	
	public static void destroy() {
		mLogInterface.destroy();
	}
}
