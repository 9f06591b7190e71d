/*
 * Part of the replacement for the missing native library libImageProcessing on the Robolectric host:
 * pixel helpers shared by ShadowImgSeg, ShadowImgProcUtil and ShadowBorderEffector.
 */
package com.skplanet.imgproc.shadows;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class Px {
	static final int WHITE = 0xFFFFFFFF;
	static final int BLACK = 0xFF000000;
	// Moore neighbourhood, clockwise on screen (y grows downwards): E, SE, S, SW, W, NW, N, NE
	private static final int[] DX = {1, 1, 0, -1, -1, -1, 0, 1};
	private static final int[] DY = {0, 1, 1, 1, 0, -1, -1, -1};

	private Px() {
	}

	static int[] get(Bitmap b) {
		int w = b.getWidth(), h = b.getHeight();
		int[] p = new int[w * h];
		b.getPixels(p, 0, w, 0, 0, w, h);
		return p;
	}

	static void set(Bitmap b, int[] p) {
		b.setPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
	}

	/** The pixels of src centred on a transparent w x h canvas. */
	static int[] place(Bitmap src, int w, int h) {
		int[] p = new int[w * h];
		src.getPixels(p, (h - src.getHeight()) / 2 * w + (w - src.getWidth()) / 2, w, 0, 0, src.getWidth(), src.getHeight());
		return p;
	}

	/** Pixels at least half opaque: the object of a punch or the set part of a mask. */
	static boolean[] solid(int[] p) {
		boolean[] in = new boolean[p.length];
		for (int i = 0; i < p.length; i++)
			in[i] = (p[i] >>> 24) >= 128;
		return in;
	}

	static boolean[] not(boolean[] in) {
		boolean[] out = new boolean[in.length];
		for (int i = 0; i < in.length; i++)
			out[i] = !in[i];
		return out;
	}

	static boolean any(boolean[] in) {
		for (boolean b : in)
			if (b) return true;
		return false;
	}

	/** Chamfer distance of every pixel to the nearest pixel of in (0 inside, huge when in is empty). */
	static float[] dist(boolean[] in, int w, int h) {
		final float D = 1.4142f;
		float[] d = new float[w * h];
		for (int i = 0; i < d.length; i++)
			d[i] = in[i] ? 0 : 1e9f;
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				int i = y * w + x;
				if (x > 0) d[i] = Math.min(d[i], d[i - 1] + 1);
				if (y > 0) {
					d[i] = Math.min(d[i], d[i - w] + 1);
					if (x > 0) d[i] = Math.min(d[i], d[i - w - 1] + D);
					if (x < w - 1) d[i] = Math.min(d[i], d[i - w + 1] + D);
				}
			}
		for (int y = h - 1; y >= 0; y--)
			for (int x = w - 1; x >= 0; x--) {
				int i = y * w + x;
				if (x < w - 1) d[i] = Math.min(d[i], d[i + 1] + 1);
				if (y < h - 1) {
					d[i] = Math.min(d[i], d[i + w] + 1);
					if (x < w - 1) d[i] = Math.min(d[i], d[i + w + 1] + D);
					if (x > 0) d[i] = Math.min(d[i], d[i + w - 1] + D);
				}
			}
		return d;
	}

	/** Box blur of radius r, once along x and once along y. */
	static float[] blur(float[] a, int w, int h, int r) {
		if (r < 1) return a;
		float[] t = new float[a.length], o = new float[a.length];
		blurPass(a, t, h, w, 1, w, r);
		blurPass(t, o, w, h, w, 1, r);
		return o;
	}

	private static void blurPass(float[] in, float[] out, int lines, int len, int step, int lineStep, int r) {
		for (int l = 0; l < lines; l++) {
			int base = l * lineStep;
			float sum = 0;
			for (int k = 0; k < r && k < len; k++)
				sum += in[base + k * step];
			for (int k = 0; k < len; k++) {
				if (k + r < len) sum += in[base + (k + r) * step];
				if (k - r - 1 >= 0) sum -= in[base + (k - r - 1) * step];
				out[base + k * step] = sum / (2 * r + 1);
			}
		}
	}

	static int withAlpha(int c, int a) {
		return (Math.max(0, Math.min(255, a)) << 24) | (c & 0xFFFFFF);
	}

	/** Channel-wise mix of a towards b by t (0..1), alpha included. */
	static int mix(int a, int b, float t) {
		int r = 0;
		for (int s = 0; s < 32; s += 8) {
			int ca = (a >>> s) & 0xFF, cb = (b >>> s) & 0xFF;
			r |= Math.round(ca + (cb - ca) * t) << s;
		}
		return r;
	}

	/** Unpremultiplied source-over: fg drawn on bg. */
	static int over(int fg, int bg) {
		float fa = (fg >>> 24) / 255f, ba = (bg >>> 24) / 255f;
		float oa = fa + ba * (1 - fa);
		if (oa <= 0) return 0;
		int r = Math.round(oa * 255) << 24;
		for (int s = 0; s < 24; s += 8)
			r |= Math.round((((fg >>> s) & 0xFF) * fa + ((bg >>> s) & 0xFF) * ba * (1 - fa)) / oa) << s;
		return r;
	}

	/**
	 * Outlines of the regions of in (outer ones and those of holes), each an ordered flat x,y array,
	 * traced along the 8-neighbourhood.
	 */
	static List<int[]> contours(boolean[] in, int w, int h) {
		List<int[]> all = new ArrayList<int[]>();
		boolean[] done = new boolean[w * h];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				int i = y * w + x;
				if (!in[i] || done[i] || (x > 0 && in[i - 1]))
					continue;
				int[] pts = new int[16];
				int n = 0, cx = x, cy = y, back = 4, sx2 = -1, sy2 = -1;
				for (int guard = 2 * w * h + 8; guard > 0; guard--) {
					int k = 1;
					while (k <= 8 && !at(in, w, h, cx + DX[(back + k) & 7], cy + DY[(back + k) & 7]))
						k++;
					int dd = (back + k) & 7, nx = cx + DX[dd], ny = cy + DY[dd];
					if (cx == x && cy == y && k <= 8) {
						if (sx2 < 0) {
							sx2 = nx;
							sy2 = ny;
						} else if (nx == sx2 && ny == sy2)
							break;
					}
					if (n + 2 > pts.length) pts = Arrays.copyOf(pts, n * 2);
					pts[n++] = cx;
					pts[n++] = cy;
					done[cy * w + cx] = true;
					if (k > 8) break; // a lone pixel
					int pb = (back + k - 1) & 7; // last background neighbour checked, seen from the next pixel
					back = dirOf(cx + DX[pb] - nx, cy + DY[pb] - ny);
					cx = nx;
					cy = ny;
				}
				all.add(Arrays.copyOf(pts, n));
			}
		return all;
	}

	private static boolean at(boolean[] in, int w, int h, int x, int y) {
		return x >= 0 && y >= 0 && x < w && y < h && in[y * w + x];
	}

	private static int dirOf(int dx, int dy) {
		for (int k = 0; k < 8; k++)
			if (DX[k] == dx && DY[k] == dy) return k;
		return 4;
	}
}
