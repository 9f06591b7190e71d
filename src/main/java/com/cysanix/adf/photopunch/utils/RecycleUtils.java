package com.cysanix.adf.photopunch.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Releases a destroyed screen's drawables so their memory can be collected. Bitmaps are not
 * recycled: the image caches may still hand them to other views.
 */
public class RecycleUtils {

	public static void recursiveRecycle(View root) {
		if (root == null) {
			return;
		}
		root.setBackgroundDrawable(null);
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				recursiveRecycle(group.getChildAt(i));
			}
			// An AdapterView does not support removeAllViews.
			if (!(root instanceof AdapterView)) {
				group.removeAllViews();
			}
		}
		if (root instanceof ImageView) {
			((ImageView) root).setImageDrawable(null);
		}
	}
}
