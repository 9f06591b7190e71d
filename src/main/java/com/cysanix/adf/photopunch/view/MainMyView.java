/*
 * A LinearLayout subclass that adds only the one-argument Context constructor.
 */
package com.cysanix.adf.photopunch.view;

import android.content.Context;
import android.widget.LinearLayout;

public class MainMyView extends LinearLayout {
	
	
	public MainMyView(Context context) {
		super(context);
	}
}
