/*
 * Replaces the missing native library libImageProcessing on the Robolectric host: a shadow of
 * BorderEffector that skips System.loadLibrary and draws its borders in Java. Each effect draws
 * src centred in rst (rst is src plus the wrapper's margin) and works from the distance of each
 * pixel to src's solid part (alpha >= 128).
 */
package com.skplanet.imgproc.shadows;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.skplanet.imgproc.utility.BorderEffector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

@Implements(value = BorderEffector.class, isInAndroidSdk = false)
public class ShadowBorderEffector {
	private static final int OUTER_STROKE = 0xFF505050;
	private static final int GLOW = 0xFFFFF6C8;

	private interface Under {
		/** The colour put under src at pixel i, d pixels away from src's solid part. */
		int at(int i, float d);
	}

	@Implementation
	protected static void __staticInitializer__() {
	}

	private static void compose(Bitmap src, Bitmap rst, Under under) {
		int w = rst.getWidth(), h = rst.getHeight();
		int[] p = Px.place(src, w, h);
		float[] d = Px.dist(Px.solid(p), w, h);
		for (int i = 0; i < p.length; i++)
			p[i] = Px.over(p[i], under.at(i, d[i]));
		Px.set(rst, p);
	}

	/** A white stroke of half the size, then a dark one. */
	@Implementation
	protected static void addTwoStroke(Bitmap src, Bitmap rst, final int boundary_size) {
		compose(src, rst, new Under() {
			public int at(int i, float d) {
				return d <= boundary_size / 2f ? Px.WHITE : d <= boundary_size ? OUTER_STROKE : 0;
			}
		});
	}

	/** A white border b_size wide. */
	@Implementation
	protected static void addBorder(Bitmap src, Bitmap rst, final int b_size) {
		compose(src, rst, new Under() {
			public int at(int i, float d) {
				return d <= b_size ? Px.WHITE : 0;
			}
		});
	}

	/** A light glow fading out over b_size outside the edge. */
	@Implementation
	protected static void addOuterGlow(Bitmap src, Bitmap rst, final int b_size) {
		compose(src, rst, new Under() {
			public int at(int i, float d) {
				return d < b_size ? Px.withAlpha(GLOW, (int) (255 * (1 - d / b_size))) : 0;
			}
		});
	}

	/** A border boundarySize wide filled from sample, which covers all of rst. */
	@Implementation
	protected static void addImageBorder(Bitmap src, Bitmap sample, Bitmap rst, final int boundarySize) {
		final int[] s = Px.get(sample);
		compose(src, rst, new Under() {
			public int at(int i, float d) {
				return d <= boundarySize ? s[i] | Px.BLACK : 0;
			}
		});
	}

	/** A grey (level whiten) shadow of src, moved dist towards the direction's corner and blurred by border_size. */
	@Implementation
	protected static void addShadow(Bitmap src, Bitmap rst, int direction, int dist, int border_size, int whiten) {
		int w = rst.getWidth(), h = rst.getHeight();
		int[] p = Px.place(src, w, h);
		int dx = direction == BorderEffector.LEFT_TOP || direction == BorderEffector.LEFT_BOTTOM ? -dist : dist;
		int dy = direction == BorderEffector.LEFT_TOP || direction == BorderEffector.RIGHT_TOP ? -dist : dist;
		float[] a = new float[p.length];
		for (int y = Math.max(0, dy); y < Math.min(h, h + dy); y++)
			for (int x = Math.max(0, dx); x < Math.min(w, w + dx); x++)
				a[y * w + x] = p[(y - dy) * w + x - dx] >>> 24;
		a = Px.blur(a, w, h, border_size / 2);
		int grey = Px.BLACK | whiten * 0x010101;
		for (int i = 0; i < p.length; i++)
			p[i] = Px.over(p[i], Px.withAlpha(grey, (int) (a[i] * 0.7f)));
		Px.set(rst, p);
	}

	/** The distance of each pixel to src's transparent part; what lies outside the bitmap is transparent too. */
	private static float[] inside(int[] p, int w, int h) {
		float[] d = Px.dist(Px.not(Px.solid(p)), w, h);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				d[y * w + x] = Math.min(d[y * w + x], Math.min(Math.min(x, w - 1 - x), Math.min(y, h - 1 - y)) + 1);
		return d;
	}

	/** Whitens the rim b_size wide inside the edge and darkens the inside by up to darken / 2 levels. */
	@Implementation
	protected static void addInnerGlow(Bitmap src, Bitmap rst, int b_size, int darken) {
		int w = rst.getWidth(), h = rst.getHeight();
		int[] p = Px.place(src, w, h);
		float[] d = inside(p, w, h);
		for (int i = 0; i < p.length; i++) {
			if (d[i] == 0) continue;
			float glow = Math.max(0, 1 - (d[i] - 1) / Math.max(1, b_size));
			int c = Px.mix(p[i], p[i] | 0xFFFFFF, glow * 0.8f);
			p[i] = Px.mix(c, c & Px.BLACK, darken / 510f * (1 - glow));
		}
		Px.set(rst, p);
	}

	/** Fades src's alpha to nothing over max_blur_distance inside its edge. */
	@Implementation
	protected static void addInnerBlur(Bitmap src, Bitmap rst, int max_blur_distance) {
		int w = rst.getWidth(), h = rst.getHeight();
		int[] p = Px.place(src, w, h);
		float[] d = inside(p, w, h);
		for (int i = 0; i < p.length; i++)
			if (d[i] < max_blur_distance)
				p[i] = Px.withAlpha(p[i], (int) ((p[i] >>> 24) * d[i] / max_blur_distance));
		Px.set(rst, p);
	}

	/** White dots of radius dot_thickness, dot_dist apart, on a line round src inside the l_size margin. */
	@Implementation
	protected static void addDotBorder(Bitmap src, Bitmap rst, int dot_dist, int dot_thickness, int l_size) {
		int w = rst.getWidth(), h = rst.getHeight(), off = (w - src.getWidth()) / 2;
		float[] d = Px.dist(Px.solid(Px.place(src, w, h)), w, h);
		boolean[] ring = new boolean[d.length];
		for (int i = 0; i < d.length; i++)
			ring[i] = d[i] <= Math.max(1, l_size - dot_thickness);
		Canvas canvas = new Canvas(rst);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Px.WHITE);
		for (int[] c : Px.contours(ring, w, h)) {
			float run = dot_dist;
			for (int k = 0; k < c.length; k += 2) {
				if (k > 0) run += (float) Math.hypot(c[k] - c[k - 2], c[k + 1] - c[k - 1]);
				if (run >= dot_dist) {
					canvas.drawCircle(c[k], c[k + 1], Math.max(1, dot_thickness), paint);
					run = 0;
				}
			}
		}
		canvas.drawBitmap(src, off, off, null);
	}

	/**
	 * The outlines, in rst coordinates (src plus border_size on each side), of src's solid part
	 * widened by half the border: x,y pairs with -1 after each outline, or just -1 if src is empty.
	 */
	@Implementation
	protected static int[] getTearBoundary(Bitmap src, int border_size) {
		int w = src.getWidth() + border_size * 2, h = src.getHeight() + border_size * 2;
		boolean[] in = Px.solid(Px.place(src, w, h));
		if (!Px.any(in)) return new int[] {-1};
		float[] d = Px.dist(in, w, h);
		for (int i = 0; i < d.length; i++)
			in[i] = d[i] <= border_size / 2f;
		List<int[]> cs = Px.contours(in, w, h);
		int n = 0;
		for (int[] c : cs)
			n += c.length + 1;
		int[] out = new int[n];
		n = 0;
		for (int[] c : cs) {
			System.arraycopy(c, 0, out, n, c.length);
			n += c.length;
			out[n++] = -1;
		}
		return out;
	}

	/** Puts a white paper shape bounded by the polygon pts under src (centred) in rst. */
	@Implementation
	protected static void drawBorder(Bitmap src, Bitmap rst, float[] pts) {
		Canvas canvas = new Canvas(rst);
		Paint under = new Paint(Paint.ANTI_ALIAS_FLAG);
		under.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
		canvas.drawBitmap(src, (rst.getWidth() - src.getWidth()) / 2, (rst.getHeight() - src.getHeight()) / 2, under);
		if (pts.length < 6) return;
		Path path = new Path();
		path.moveTo(pts[0], pts[1]);
		for (int i = 2; i + 1 < pts.length; i += 2)
			path.lineTo(pts[i], pts[i + 1]);
		path.close();
		under.setColor(Px.WHITE);
		canvas.drawPath(path, under);
	}
}
