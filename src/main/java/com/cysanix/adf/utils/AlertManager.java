/*
 * Singleton that shows toasts and dialogs from any caller. A toast uses a custom layout only after
 * setCustomToastID has stored two positive IDs; otherwise it uses the platform's plain toast. Each
 * dialog overload, whether it takes strings or resource IDs, ends in a seven-argument showAlert.
 * That method builds an AlertDialog and adds Yes/No buttons only for ALERT_YES_NO, and those
 * buttons report the choice through AlertCallback.
 */
package com.cysanix.adf.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class AlertManager {

	private static final String TAG = AlertManager.class.getSimpleName();
	
	/**
	 * Created on the first getInstance call and kept for the life of the process, so the custom
	 * toast IDs set on it apply to every later toast.
	 */
	private static AlertManager mInstance;
	
	private boolean bInit = false;
	
	/**
	 * -1 marks the custom toast as unset: showToast needs both IDs above zero, so zero or negative
	 * values keep the plain toast.
	 */
	private int mCustomToastLayoutID = -1;
	private int mCustomToastTextID = -1;
	
	/**
	 * Values for the type argument of the seven-argument showAlert overloads; any value other than
	 * ALERT_YES_NO gives a dialog without buttons.
	 */
	public static final int ALERT_OK = 0;
	public static final int ALERT_YES_NO = 1;
	
	/**
	 * Passed to AlertCallback.onClicked to say which button of an ALERT_YES_NO dialog was pressed.
	 */
	public static final int BUTTON_YES = 0;
	public static final int BUTTON_NO = 1;
	
	/**
	 * Same values as Toast.LENGTH_SHORT and Toast.LENGTH_LONG, so they can be passed straight
	 * through as the duration argument.
	 */
	public static final int LENGTH_SHORT = 0;
	public static final int LENGTH_LONG = 1;
	
	public interface AlertCallback {
		public void onClicked(int choice);
	}
	
	static {
		mInstance = null;
	}
	
	private AlertManager() {
		init();
	}
	
	public static AlertManager getInstance() {
		if (mInstance == null) {
			mInstance = new AlertManager();
		}
		
		return mInstance;
	}
	
	private void init() {
		bInit = true;
	}
	
	/**
	 * Both IDs must be positive for the custom path to be taken; for example
	 * setCustomToastID(someLayout, 0) still leaves every toast on the plain path.
	 */
	public void setCustomToastID(int layoutid, int textid) {
		mCustomToastLayoutID = layoutid;
		mCustomToastTextID = textid;
	}
	
	public void showToast(int resId, int duration) {
		LogU.v(TAG, "showToast() : " + resId + ", " + duration);
		if (mCustomToastLayoutID > 0 && mCustomToastTextID > 0) {
			LayoutInflater inf = (LayoutInflater) AppUtils.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with a null root because the view becomes the toast's whole content rather
			// than part of an existing hierarchy.
			View v = inf.inflate(mCustomToastLayoutID, null);

			TextView tv = (TextView) v.findViewById(mCustomToastTextID);
			tv.setText(resId);
			
			// makeText is used only to get a Toast carrying the duration; its empty text is never
			// seen because setView replaces the content with the inflated layout.
			Toast t = Toast.makeText(AppUtils.getApplicationContext(), "", duration);
			t.setView(v);
			
			t.show();
		} else {
			Toast.makeText(AppUtils.getApplicationContext(), resId, duration).show();
		}
	}
	
	/**
	 * Same path as the resource-ID overload, but sets literal text on the custom text view or
	 * plain toast.
	 */
	public void showToast(CharSequence text, int duration) {
		LogU.v(TAG, "showToast() : " + text + ", " + duration);
		if (mCustomToastLayoutID > 0 && mCustomToastTextID > 0) {
			LayoutInflater inf = (LayoutInflater) AppUtils.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v =  inf.inflate(mCustomToastLayoutID, null);

			TextView tv = (TextView) v.findViewById(mCustomToastTextID);
			tv.setText(text);
			
			Toast t = Toast.makeText(AppUtils.getApplicationContext(), "", duration);
			t.setView(v);
			
			t.show();
		} else {
			Toast.makeText(AppUtils.getApplicationContext(), text, duration).show();
		}
	}
	
	public void showAlert(Context context, String title, String message) {
		showAlert(context, null, title, message);
	}
	
	public void showAlert(Context context, Drawable icon, String title, String message) {
		// ALERT_OK gives a cancelable dialog with no buttons and no callback.
		showAlert(context, ALERT_OK, icon, title, message, true, null);
	}
	
	/**
	 * Builds and shows the dialog at once; context must be one that can host a dialog, since the
	 * builder is created from it.
	 */
	public void showAlert(Context context, int type, Drawable icon, String title, String message, boolean cancelable, final AlertCallback callback) {
		LogU.v(TAG, "showAlert() : " + title + ", " + message);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message)
			   .setTitle(title)
			   .setIcon(icon)
		       .setCancelable(cancelable);
		
		// Only this type gets buttons; the listeners pass BUTTON_YES or BUTTON_NO to the callback,
		// which is final so the anonymous classes can capture it.
		if (type == AlertManager.ALERT_YES_NO) {
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			           	callback.onClicked(BUTTON_YES);
			           }
			       })
			       .setNegativeButton("No", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   callback.onClicked(BUTTON_NO);
			           }
			       });
		}
		
		// show() creates the dialog and displays it, so nothing is returned and the caller keeps
		// no handle to dismiss it.
		builder.show();
	}
	
	public void showAlert(Context context, int titleId, int messageId) {
		showAlert(context, null, titleId, messageId);
	}
	
	public void showAlert(Context context, Drawable icon, int titleId, int messageId) {
		showAlert(context, ALERT_OK, icon, titleId, messageId, true, null);
	}
	
	/**
	 * Mirrors the string overload, but resolves title and message from resource IDs through the
	 * builder.
	 */
	public void showAlert(Context context, int type, Drawable icon, int titleId, int messageId, boolean cancelable, final AlertCallback callback) {
		LogU.v(TAG, "showAlert() : " + titleId + ", " + messageId);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(messageId)
			   .setTitle(titleId)
			   .setIcon(icon)
		       .setCancelable(cancelable);
		
		if (type == AlertManager.ALERT_YES_NO) {
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			           	callback.onClicked(BUTTON_YES);
			           }
			       })
			       .setNegativeButton("No", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   callback.onClicked(BUTTON_NO);
			           }
			       });
		}
		
		builder.show();
	}
}
