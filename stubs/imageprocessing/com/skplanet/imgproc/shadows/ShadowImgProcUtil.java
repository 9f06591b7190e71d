/*
 * Replaces the missing native library libImageProcessing on the Robolectric host: a shadow of
 * ImgProcUtil that skips System.loadLibrary and does its native bitmap work in Java.
 */
package com.skplanet.imgproc.shadows;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.skplanet.imgproc.utility.ImgProcUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = ImgProcUtil.class, isInAndroidSdk = false)
public class ShadowImgProcUtil {

	@Implementation
	protected static void __staticInitializer__() {
	}

	/** bound = left, top, right, bottom (exclusive) of the pixels that are not fully transparent; all 0 if none. */
	@Implementation
	protected static void trimalphabitmap(Bitmap bitmap, int[] bound) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] p = Px.get(bitmap);
		int l = w, t = h, r = 0, b = 0;
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				if ((p[y * w + x] >>> 24) != 0) {
					l = Math.min(l, x);
					t = Math.min(t, y);
					r = Math.max(r, x + 1);
					b = Math.max(b, y + 1);
				}
		if (r == 0) l = t = 0;
		bound[0] = l;
		bound[1] = t;
		bound[2] = r;
		bound[3] = b;
	}

	/** Fills rst with the part of bitmap at x, y of rst's size; returns rst. */
	@Implementation
	protected static Bitmap cropbitmap(Bitmap bitmap, Bitmap rst, int x, int y) {
		int w = rst.getWidth(), h = rst.getHeight();
		int[] p = new int[w * h];
		bitmap.getPixels(p, 0, w, x, y, w, h);
		Px.set(rst, p);
		return rst;
	}

	/** maskBitmap takes bitmap's alpha, inverted when option is not 0. */
	@Implementation
	protected static void copyAlpha(Bitmap bitmap, Bitmap maskBitmap, int option) {
		int[] a = Px.get(bitmap), p = Px.get(maskBitmap);
		for (int i = 0; i < p.length; i++) {
			int alpha = a[i] >>> 24;
			p[i] = Px.withAlpha(p[i], option == 0 ? alpha : 255 - alpha);
		}
		Px.set(maskBitmap, p);
	}

	/** rst = bitmap flipped top to bottom (about the horizontal axis). */
	@Implementation
	protected static void hflip(Bitmap bitmap, Bitmap rst) {
		flip(bitmap, rst, 1, -1);
	}

	/**
	 * rst = bitmap mirrored left to right (about the vertical axis): the composition screen's
	 * horizontal-flip button calls vflip, and its vertical one hflip.
	 */
	@Implementation
	protected static void vflip(Bitmap bitmap, Bitmap rst) {
		flip(bitmap, rst, -1, 1);
	}

	private static void flip(Bitmap bitmap, Bitmap rst, int sx, int sy) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] p = Px.get(bitmap), o = new int[p.length];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				o[y * w + x] = p[(sy < 0 ? h - 1 - y : y) * w + (sx < 0 ? w - 1 - x : x)];
		Px.set(rst, o);
	}

	/** Draws srcBitmap into dstBitmap with the perspective that takes the four src points to the four dst points. */
	@Implementation
	protected static boolean warpPerspectiveTransformInit(Bitmap srcBitmap, Bitmap dstBitmap, float srcX0, float srcY0, float srcX1, float srcY1, float srcX2, float srcY2, float srcX3, float srcY3, float dstX0, float dstY0, float dstX1, float dstY1, float dstX2, float dstY2, float dstX3, float dstY3) {
		Matrix m = new Matrix();
		if (!m.setPolyToPoly(new float[] {srcX0, srcY0, srcX1, srcY1, srcX2, srcY2, srcX3, srcY3}, 0,
				new float[] {dstX0, dstY0, dstX1, dstY1, dstX2, dstY2, dstX3, dstY3}, 0, 4))
			return false;
		new Canvas(dstBitmap).drawBitmap(srcBitmap, m, new Paint(Paint.FILTER_BITMAP_FLAG));
		return true;
	}
}
