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

	/** A new bitmap: fgnd drawn over src. */
	@Implementation
	protected static Bitmap alphaBlending(Bitmap src, Bitmap fgnd) {
		Bitmap rst = src.copy(Bitmap.Config.ARGB_8888, true);
		new Canvas(rst).drawBitmap(fgnd, 0, 0, null);
		return rst;
	}

	/** A copy with the alpha channel (select 0) or the colour channels (otherwise) cut to depth bits. */
	@Implementation
	protected static Bitmap chgDepthAlphaColor(Bitmap src, int depth, int select) {
		int[] p = Px.get(src);
		int shift = 8 - Math.max(1, Math.min(8, depth)), levels = (1 << (8 - shift)) - 1;
		for (int i = 0; i < p.length; i++) {
			int c = 0;
			for (int s = 0; s < 32; s += 8) {
				int v = (p[i] >>> s) & 0xFF;
				if ((s == 24) == (select == 0))
					v = levels == 0 ? 0 : (v >> shift) * 255 / levels;
				c |= v << s;
			}
			p[i] = c;
		}
		Bitmap rst = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Px.set(rst, p);
		return rst;
	}

	/** rst gets src in grey (luma), alpha kept. */
	@Implementation
	protected static void convertGrayImg(Bitmap src, Bitmap rst) {
		int[] p = Px.get(src);
		for (int i = 0; i < p.length; i++) {
			int c = p[i];
			int y = (299 * ((c >> 16) & 0xFF) + 587 * ((c >> 8) & 0xFF) + 114 * (c & 0xFF)) / 1000;
			p[i] = (c & Px.BLACK) | y << 16 | y << 8 | y;
		}
		Px.set(rst, p);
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

	/**
	 * A new bitmap: src warped by the displacement map warp_pts, whose red and green channels
	 * give each pixel's x and y source offset (128 = none).
	 */
	@Implementation
	protected static Bitmap regression(Bitmap src, Bitmap warp_pts) {
		int w = src.getWidth(), h = src.getHeight();
		int[] p = Px.get(src), m = Px.get(Bitmap.createScaledBitmap(warp_pts, w, h, false)), o = new int[p.length];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				int c = m[y * w + x];
				int sx = Math.max(0, Math.min(w - 1, x + ((c >> 16) & 0xFF) - 128));
				int sy = Math.max(0, Math.min(h - 1, y + ((c >> 8) & 0xFF) - 128));
				o[y * w + x] = p[sy * w + sx];
			}
		Bitmap rst = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Px.set(rst, o);
		return rst;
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
