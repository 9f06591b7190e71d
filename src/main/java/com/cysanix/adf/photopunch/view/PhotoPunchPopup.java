/*
 * Builds full-screen modal popups from inflated layouts: a two-button yes/no dialog, a one-button
 * OK dialog that reuses the yes/no layout, and a share sheet. Each factory inflates its layout
 * through the application context and wraps the root view in a PhotoPunchPopup. Every button
 * dismisses the popup first and then, except close, forwards to an optional PopupCallback. The
 * popup is stored in the root view's tag so the shared PopupKeyListener can find and dismiss it on
 * Back. The resource-ID overloads only resolve strings and hand off to the String overloads, and
 * callers then place the result with one of the show methods.
 */
package com.cysanix.adf.photopunch.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysanix.adf.photopunch.R;
import com.cysanix.adf.utils.AppUtils;

/**
 * 팝업 Class
 */
public class PhotoPunchPopup extends PopupWindow
{
	/**
	 * Contract for the two-button popups: ok() follows the yes button and no() the no button.
	 */
	interface YesNoPopupCallback
	{
		public void ok();
		public void no();
	}
	
	/**
	 * Share actions; copyUrl is declared only on PopupCallback, not in this interface.
	 */
	interface SharePopupCallback
	{
		public void facebook();
	}
	
	/**
	 * No-op adapter for both contracts, so callers override only the events they need; every
	 * factory takes this type, and a null listener is also accepted, in which case buttons just
	 * dismiss.
	 */
	public static class PopupCallback implements YesNoPopupCallback, SharePopupCallback
	{
		public void ok() {}
		public void no() {}
		
		public void facebook() {}
		public void copyUrl() {}
	}
	
	/**
	 * YES / NO 팝업 생성
	 * @param nTitle string.xml title ID
	 * @param nContent string.xml contents ID array
	 * @param oListener 선택 이벤트
	 * @return
	 */
	public static PhotoPunchPopup createYesNoPopup(int nTitle, int nContent, final PopupCallback oListener)
	{
		// nContent must name a string-array resource; the String overload shows at most its first
		// two entries.
		Resources			r = AppUtils.getApplicationContext().getResources();
		String				strTitle = r.getString(nTitle);
		String[]			contents = r.getStringArray(nContent);
		return createYesNoPopup(strTitle, contents, oListener);
	}

	/**
	 * OK Popup 생성
	 * @param nTitle string.xml title ID
	 * @param nContent string.xml contents ID array
	 * @param oListener 선택 이벤트
	 * @return
	 */
	public static PhotoPunchPopup createOKPopup(int nTitle, int nContent, final PopupCallback oListener)
	{
		Resources			r = AppUtils.getApplicationContext().getResources();
		String				strTitle = r.getString(nTitle);
		String[]			contents = r.getStringArray(nContent);
		// Same resolution as the yes/no overload; the one-button differences are applied in the
		// String overload.
		return createOKPopup(strTitle, contents, oListener);
	}

	/**
	 * YES / NO 팝업 생성
	 * @param strTitle 제목
	 * @param contents 화면에 표시할 contents array
	 * @param oListener 선택 이벤트
	 * @return
	 */
	public static PhotoPunchPopup createYesNoPopup(String strTitle, String[] contents, final PopupCallback oListener)
	{
		LayoutInflater		inflater = (LayoutInflater)AppUtils.getApplicationContext().
													getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated with a null parent, so the root element's layout parameters are not resolved
		// against a parent; the popup constructor supplies the match-parent size instead.
		View				v = inflater.inflate(R.layout.popup_yesno_view, null);
		
		final PhotoPunchPopup	popup = new PhotoPunchPopup(v);
		View yesButton	= v.findViewById(R.id.yesbutton);
		View noButton = v.findViewById(R.id.nobutton);
		
		yesButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Dismissing before calling back means the callback runs with this popup already
				// closed, for example free to show another one.
				popup.dismiss();
				if(oListener != null)
					oListener.ok();
			}
		});
		
		noButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				popup.dismiss();
				if(oListener != null)
					oListener.no();
			}
		});
		
		// The tag links the root view back to its popup; PopupKeyListener reads it on Back, so
		// without it the key listener finds null and does nothing.
		v.setTag(popup);
		v.setOnKeyListener(new PopupKeyListener());

		//contents 설정
		TextView				content1 = (TextView)v.findViewById(R.id.content1);
		// Up to two content lines: an empty array hides both, a one-element array fills content1
		// and hides content2, and entries past the second are ignored. A null array throws
		// NullPointerException here.
		if(contents.length != 0)
		{
			content1.setText(contents[0]);
		}else
		{
			content1.setVisibility(View.GONE);
		}
		
		TextView				content2 = (TextView)v.findViewById(R.id.content2);
		if(contents.length > 1)
		{
			content2.setText(contents[1]);
		}else
		{
			content2.setVisibility(View.GONE);
		}
		return popup;
	}

	/**
	 * OK 팝업 생성
	 * @param strTitle 제목
	 * @param contents 화면에 표시할 contents array
	 * @param oListener 선택 이벤트
	 * @return
	 */
	public static PhotoPunchPopup createOKPopup(String strTitle, String[] contents, final PopupCallback oListener)
	{
		LayoutInflater		inflater = (LayoutInflater)AppUtils.getApplicationContext().
		getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Reuses the yes/no layout as a one-button dialog: the yes button gets the OK background
		// and the ok() callback, while the no button gets no listener and is hidden.
		View				v = inflater.inflate(R.layout.popup_yesno_view, null);
		
		final PhotoPunchPopup	popup = new PhotoPunchPopup(v);
		View yesButton	= v.findViewById(R.id.yesbutton);
		yesButton.setBackgroundResource(R.drawable.popup_btn_ok_selector);
		View noButton = v.findViewById(R.id.nobutton);
		
		yesButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				popup.dismiss();
				if(oListener != null)
					oListener.ok();
			}
		});
		
		v.setTag(popup);
		v.setOnKeyListener(new PopupKeyListener());

		// The cast assumes the yes button sits in a LinearLayout; both horizontal margins are
		// cleared so the lone button carries no side spacing.
		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)yesButton.getLayoutParams();
		param.rightMargin = 0;
		param.leftMargin = 0;
		yesButton.setLayoutParams(param);
		noButton.setVisibility(View.GONE);
		
		//contents 설정
		TextView				content1 = (TextView)v.findViewById(R.id.content1);
		// Same content rules as the yes/no popup: zero, one or two lines are shown.
		if(contents.length != 0)
		{
			content1.setText(contents[0]);
		}else
		{
			content1.setVisibility(View.GONE);
		}
		
		TextView				content2 = (TextView)v.findViewById(R.id.content2);
		if(contents.length > 1)
		{
			content2.setText(contents[1]);
		}else
		{
			content2.setVisibility(View.GONE);
		}
		return popup;
	}
	
	/**
	 * 공유 팝업 생성
	 * @param oListener 선택 이벤트
	 * @return
	 */
	public static PhotoPunchPopup createSharePopup(final PopupCallback oListener)
	{
		LayoutInflater		inflater = (LayoutInflater)AppUtils.getApplicationContext().
													getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Three buttons: facebook and URL copy dismiss and then call back, close only dismisses.
		View				v = inflater.inflate(R.layout.popup_share_view, null);
		
		final PhotoPunchPopup	popup = new PhotoPunchPopup(v);
		View facebookButton = v.findViewById(R.id.facebook_button);
		View urlcopyButton = v.findViewById(R.id.urlcopy_button);
		View closeButton = v.findViewById(R.id.close_button);
		
		facebookButton.setOnClickListener(new View.OnClickListener()
		{
			
			public void onClick(View v)
			{
				popup.dismiss();
				if(oListener != null)
					oListener.facebook();
			}
		});
		
		urlcopyButton.setOnClickListener(new View.OnClickListener()
		{
			
			public void onClick(View v)
			{
				popup.dismiss();
				if(oListener != null)
					oListener.copyUrl();
			}
		});
		
		// Close fires no callback, so a listener cannot tell it apart from a Back dismissal.
		closeButton.setOnClickListener(new View.OnClickListener()
		{
			
			public void onClick(View v)
			{
				popup.dismiss();
			}
		});
		
		v.setTag(popup);
		v.setOnKeyListener(new PopupKeyListener());
		
		return popup;
	}
	
	/**
	 * Shared by all three factories; it relies on the popup stored in the view tag.
	 */
	static class PopupKeyListener implements View.OnKeyListener
	{
		public boolean onKey(View v, int keyCode, KeyEvent event)
		{
			// Tests the event's key code rather than the keyCode argument and does so for every
			// action, key-down and key-up alike; returning false leaves the event unconsumed.
			if (KeyEvent.KEYCODE_BACK == event.getKeyCode())
			{
				PhotoPunchPopup popup = (PhotoPunchPopup) v.getTag();
				if (popup != null)
				{
					popup.dismiss();
				}
			}
			return false;
		}
	}

	/**
	 * Fills the whole window and is focusable (the final true), which lets the root view receive
	 * the key events PopupKeyListener needs; touches outside are also enabled.
	 */
	public PhotoPunchPopup(View v)
	{
		super(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		setOutsideTouchable(true);	
	}
	
	/**
	 * 화면 중앙에 배치
	 * @param r Activity
	 */
	public void show(Activity r)
	{
		// Sets the activity window's dim amount to half; the decor root view only supplies a
		// window token, since Gravity.CENTER with zero offsets fixes the position.
		r.getWindow().getAttributes().dimAmount = 0.5f;
		showAtLocation(r.getWindow().getDecorView().getRootView(), 
				Gravity.CENTER, 0, 0);
	}
	
	/**
	 * 화면 중앙에 배치
	 * @param v 위치를 가져올 View(Activity.getwindow().getDecorview().getRootView() 등)
	 */
	public void show(View v)
	{
		// v must be attached to a window, because showAtLocation takes its window token from it.
		showAtLocation(v, 
				Gravity.CENTER, 0, 0);
	}
}
