/*
 * Replaces the missing native library libImageProcessing on the Robolectric host: a shadow of
 * ImgSeg that skips System.loadLibrary and does the seeded segmentation in Java on the Bitmaps.
 * The undo history stays where ImgSeg keeps it (its list of masks); the mask is set where alpha >= 128.
 */
package com.skplanet.imgproc.shadows;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.skplanet.imgproc.segmentation.ImgSeg;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = ImgSeg.class, isInAndroidSdk = false)
public class ShadowImgSeg {
	/** Colours within this RGB distance of a seed colour are grown over. */
	private static final int COLOR_RADIUS = 40;
	private static final int INVERSE_BOUNDARY = 2;

	@Implementation
	protected static void __staticInitializer__() {
	}

	/**
	 * Sets (isFGSeed) or clears the mask under the seed stroke, then grows that change from the
	 * stroke over connected pixels of colours like the seed's; clearing only spreads inside the
	 * current mask. A manual seed takes the closed stroke's area as it is. True if the mask changed.
	 */
	@Implementation
	protected boolean updateMask(Bitmap srcImg, Bitmap maskImg, float[] seed, boolean isFGSeed, int seedType, int seedWidth) {
		if (seed == null || seed.length < 2) return false;
		int w = srcImg.getWidth(), h = srcImg.getHeight(), n = w * h;
		int[] src = Px.get(srcImg);
		int[] maskPx = Px.get(maskImg);
		boolean[] on = Px.solid(maskPx);
		boolean area = seedType == ImgSeg.AREA_SEED || seedType == ImgSeg.MANUAL_SEED || seedType == -1;
		boolean[] stroke = rasterize(seed, w, h, seedWidth, area);

		boolean[] near = new boolean[1 << 15];
		boolean[] seen = new boolean[1 << 15];
		int[] queue = new int[n];
		int qn = 0;
		for (int i = 0; i < n; i++) {
			if (!stroke[i]) continue;
			on[i] = isFGSeed;
			queue[qn++] = i;
			int q = quant(src[i]);
			if (!seen[q]) {
				seen[q] = true;
				markNear(near, q);
			}
		}
		if (seedType != ImgSeg.MANUAL_SEED) {
			boolean[] visited = stroke.clone();
			for (int qi = 0; qi < qn; qi++) {
				int i = queue[qi], x = i % w;
				int[] nb = {x > 0 ? i - 1 : -1, x < w - 1 ? i + 1 : -1, i - w, i + w};
				for (int j : nb) {
					if (j < 0 || j >= n || visited[j] || !near[quant(src[j])] || (!isFGSeed && !on[j]))
						continue;
					visited[j] = true;
					on[j] = isFGSeed;
					queue[qn++] = j;
				}
			}
		}
		boolean changed = false;
		for (int i = 0; i < n; i++) {
			int v = on[i] ? Px.BLACK : 0;
			changed |= v != (maskPx[i] & Px.BLACK);
			maskPx[i] = v;
		}
		if (changed) Px.set(maskImg, maskPx);
		return changed;
	}

	/** The cut-out (the source where the mask is set) and the display image (the rest dimmed, a white outline around the cut). */
	@Implementation
	protected void getResult(Bitmap srcImg, Bitmap maskImg, Bitmap displayResultImg, Bitmap segResultImg, int boundaryWidth) {
		boolean[] in = Px.solid(Px.get(maskImg));
		Px.set(segResultImg, cut(Px.get(srcImg), in));
		Px.set(displayResultImg, display(srcImg, in, boundaryWidth));
	}

	/** The source with the masked part taken out. */
	@Implementation
	protected void getInverseSegResultImg(Bitmap srcImg, Bitmap maskImg, Bitmap inverseSegResultImg) {
		Px.set(inverseSegResultImg, cut(Px.get(srcImg), Px.not(Px.solid(Px.get(maskImg)))));
	}

	@Implementation
	protected void getInverseDisplayResultImg(Bitmap srcImg, Bitmap maskImg, Bitmap inverseDisplayResultImg) {
		Px.set(inverseDisplayResultImg, display(srcImg, Px.not(Px.solid(Px.get(maskImg))), INVERSE_BOUNDARY));
	}

	private static int[] cut(int[] src, boolean[] in) {
		for (int i = 0; i < src.length; i++)
			if (!in[i]) src[i] = 0;
		return src;
	}

	private static int[] display(Bitmap srcImg, boolean[] in, int boundaryWidth) {
		int[] p = Px.get(srcImg);
		float[] d = Px.dist(in, srcImg.getWidth(), srcImg.getHeight());
		for (int i = 0; i < p.length; i++)
			if (!in[i])
				p[i] = d[i] <= boundaryWidth ? Px.WHITE : Px.mix(p[i], p[i] & Px.BLACK, 0.6f);
		return p;
	}

	/** Pixels under the stroke drawn seedWidth wide, its closed outline filled when area is set. */
	private static boolean[] rasterize(float[] pts, int w, int h, int seedWidth, boolean area) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setColor(Px.BLACK);
		paint.setStrokeWidth(Math.max(1, seedWidth));
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStyle(area ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
		Path path = new Path();
		path.moveTo(pts[0], pts[1]);
		for (int i = 2; i + 1 < pts.length; i += 2)
			path.lineTo(pts[i], pts[i + 1]);
		if (area) path.close();
		Canvas canvas = new Canvas(b);
		canvas.drawPath(path, paint);
		canvas.drawPoint(pts[0], pts[1], paint);
		boolean[] in = Px.solid(Px.get(b));
		b.recycle();
		return in;
	}

	private static int quant(int c) {
		return ((c >> 19) & 0x1F) << 10 | ((c >> 11) & 0x1F) << 5 | ((c >> 3) & 0x1F);
	}

	/** Marks every 5-bit colour cell within COLOR_RADIUS of cell q. */
	private static void markNear(boolean[] near, int q) {
		int r = COLOR_RADIUS / 8, r0 = q >> 10, g0 = (q >> 5) & 0x1F, b0 = q & 0x1F;
		for (int r1 = Math.max(0, r0 - r); r1 <= Math.min(31, r0 + r); r1++)
			for (int g1 = Math.max(0, g0 - r); g1 <= Math.min(31, g0 + r); g1++)
				for (int b1 = Math.max(0, b0 - r); b1 <= Math.min(31, b0 + r); b1++) {
					int dr = r1 - r0, dg = g1 - g0, db = b1 - b0;
					if (dr * dr + dg * dg + db * db <= r * r)
						near[r1 << 10 | g1 << 5 | b1] = true;
				}
	}
}
