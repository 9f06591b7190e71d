/*
 * WebView subclass that reports page lifecycle to the rest of the app by broadcasts and remembers
 * the last URL and POST body it was asked to load. initialize, run from every constructor,
 * installs the inner client and a JavaScript bridge named photopunch. The client broadcasts page
 * started, finished and error events, keeps links on the current page's host inside this view, and
 * sends other hosts to an outside ACTION_VIEW activity. loadUrl and postUrl record mCurrentUrl and
 * mCurrentParam, which the host check and the getters read. Back steps through history and, when
 * none is left, broadcasts a finish action for the hosting screen.
 */
package com.cysanix.adf.photopunch.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cysanix.adf.photopunch.PhotoPunchActivityManager;
import com.cysanix.adf.utils.LogU;

import java.util.Map;

import org.apache.http.util.EncodingUtils;

/**
 * WebView
 */
public class PhotoPunchWebView extends WebView
{
	static private String		TAG = PhotoPunchWebView.class.getSimpleName();
	
	/**
	 * When true, onTouchEvent returns false without passing the event to WebView handling, so the
	 * page ignores touches.
	 */
	private boolean bShowProgress = false;
	
	/**
	 * Last URL given to loadUrl or postUrl; shouldOverrideUrlLoading compares link hosts against
	 * it.
	 */
	private String				mCurrentUrl;
	/**
	 * Last POST body, empty after any plain loadUrl and null until the first load.
	 */
	private String				mCurrentParam;
	
	public String getCurrentUrl()
	{
		return mCurrentUrl;
	}
	
	public String getCurrentParam()
	{
		return mCurrentParam;
	}	
	
	public PhotoPunchWebView(Context context)
	{
		super(context);
		initialize();
	}

	public PhotoPunchWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initialize();
	}

	public PhotoPunchWebView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initialize();
	}
	
	class PhotoPunchWebViewClient extends WebViewClient 
	{
		public PhotoPunchWebViewClient()
		{
		}
		
		@Override
	    public void onPageFinished( WebView view, String url) 
		{	
			// Sent before super runs; the intent carries no URL, so receivers learn only that a
			// page finished.
			getContext().sendBroadcast(new Intent("com.cysanix.adf.photopunch.webview.pagefinished"));				
	        super.onPageFinished(view, url);
	    }

		@Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon) 
	    {
			getContext().sendBroadcast(new Intent("com.cysanix.adf.photopunch.webview.pagestarted"));		
	        super.onPageStarted(view, url, favicon);
	    }

	    @Override
	    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
	    {
	    	Intent	i = new Intent("com.cysanix.adf.photopunch.webview.pageerror");
	    	// Code and description travel as extras; failingUrl is only logged.
	    	i.putExtra("com.cysanix.adf.photopunch.network.errorcode", errorCode);
	    	i.putExtra("com.cysanix.adf.photopunch.network.errordescription", description);
	    	getContext().sendBroadcast(i);		
			LogU.d(TAG, "onReceivedError() code = " + errorCode + ", failingUrl : " + failingUrl);
	        super.onReceivedError(view, errorCode, description, failingUrl);
	    }

		@Override
	    public void onScaleChanged(WebView view, float oldScale, float newScale) 
		{
			LogU.d(TAG, "onScaleChanged()");
	    }

	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) 
	    {
			LogU.d(TAG, "shouldOverrideUrlLoading() url : ");
			// Example: if the current page and the link share a host differing only in case,
			// view.loadUrl runs here, which goes through this class's override and so updates
			// mCurrentUrl and clears mCurrentParam. A different host, a URL with no host, or no
			// current URL at all sends the link outside. Both branches return true, so the WebView
			// never loads the URL on its own.
			String host = Uri.parse(url).getHost();
			String currentHost = (mCurrentUrl == null) ? null : Uri.parse(mCurrentUrl).getHost();
			if (host != null && host.equalsIgnoreCase(currentHost))
			{
				view.loadUrl(url);
				return true;
			}
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// NEW_TASK is added because the start goes through the view's Context, which need not
			// be an Activity.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try
			{
				getContext().startActivity(i);
			}
			catch (ActivityNotFoundException e)
			{
				LogU.d(TAG, "shouldOverrideUrlLoading() no activity");
			}
	        return true;
	    }
	}

	private void initialize() 
	{
		setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		setWebViewClient(new PhotoPunchWebViewClient());
		setWebChromeClient(new WebChromeClient());
		
		WebSettings	setting = getSettings();		
		setting.setSupportMultipleWindows(true);
		setting.setLightTouchEnabled(false);
		setting.setSaveFormData(true);
		setting.setSupportZoom(false);
		setting.setNeedInitialFocus(false);
		// LOAD_NO_CACHE makes every load go to the network instead of the cache.
		setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		setting.setJavaScriptCanOpenWindowsAutomatically(true);
		
		//cookie 를 사용하지 않음
		CookieManager.getInstance().setAcceptCookie(false);
		
		//웹페이지에서 호출하는 Javascript interface
		addJavascriptInterface(new JavaScriptInterface(), "photopunch");
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Touches are dropped while bShowProgress is set; otherwise normal WebView handling
		// applies.
		if(bShowProgress)
		{
			LogU.i(TAG, "onTouchEvent bShowProgress ing.. return false");
			return false;
		}
		else
		{
			return super.onTouchEvent(event);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		LogU.d(TAG, "onKeyDown = " + keyCode);
		
		// Back is always consumed: it steps history if possible, and at the start of history it
		// broadcasts finish instead of letting the key reach the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			if (canGoBack())
			{
				this.goBack();
			}
			else
			{
				getContext().sendBroadcast(new Intent("com.cysanix.adf.photopunch.webview.finish"));		
			}
			return true;
		}	
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Webview 를 완전히 종료
	 */
	@Override
	public void destroy()
	{
		super.destroy();
	}
	
	@Override
	public void loadUrl(String url, Map<String, String> extraHeaders)
	{
		// Every plain load resets mCurrentParam to empty, so getCurrentParam reports a body only
		// for the most recent postUrl.
		mCurrentUrl = url;
		mCurrentParam = "";
		super.loadUrl(url, extraHeaders);
	}
	
	@Override
	public void loadUrl(String url)
	{
		mCurrentUrl = url;
		mCurrentParam = "";
		super.loadUrl(url);
	}
	
	/**
	 * URL 호출
	 * @param url
	 * @param param
	 */
	public void postUrl(String url, String param)
	{
		// A null or empty body falls back to a GET through loadUrl, which records the URL and
		// clears the param.
		if (param == null || param.equals(""))
		{
			loadUrl(url);
			return;
		}
		
		mCurrentUrl = url;
		mCurrentParam = param;
		// Calls WebView's byte-array postUrl overload, not this method, sending the body as its
		// UTF-8 bytes.
		postUrl(url, EncodingUtils.getBytes(param, "UTF-8"));
	}
	

	/******************************************
	 * WebView Javascript Interface
	 */
	class JavaScriptInterface
	{
		/**
		 * 웹페이지에서 기능 호출
		 * 
		 * @param cmd - 기능 명칭 (string)
		 * @param params - parameter (array of string)
		 * @return 성공 여부 (0 : 실패, 1 : 성공) 
		 */
		public int clientAction(String cmd, String params[])
		{
			// Called from page script through the photopunch bridge. Returns 1 for any non-null
			// command, including unknown ones, and 0 only for a null cmd or for gomypage with
			// other than four params.
			if (cmd != null)
			{
				if (cmd.equals("gomypage"))
				{
					if (params.length != 4)
					{
						return 0;
					}
					String id	 	= params[0];
					String image	= params[1];
					String name		= params[2];
					String email 	= params[3];
				
					// The cast requires the view's Context to be an Activity; any other Context
					// throws ClassCastException here.
					PhotoPunchActivityManager.getInstance().goMyPage((Activity)getContext(), id, image, name, email);
				}
				else if (cmd.equals("snsshare"))
				{
					// snsshare and login both send the same login-needed broadcast, with no
					// extras.
					Intent				needLoginIntent = new Intent("com.cysanix.photopunch.login.needed");
					getContext().sendBroadcast(needLoginIntent);
				}
				else if (cmd.equals("login"))
				{
					Intent				needLoginIntent = new Intent("com.cysanix.photopunch.login.needed");
					getContext().sendBroadcast(needLoginIntent);
				}
				
				return 1;
			}
			
			return 0;
		}
	}
}
