/*
 * Adds decorative borders, glows, shadows and torn edges to bitmaps, mostly through native
 * routines in the ImageProcessing library. Each public effect allocates an ARGB_8888 canvas padded
 * by the effect size on every side. It lets the native routine draw the source plus the effect
 * into that canvas, then crops the result to its non-transparent bounds with ImgProcUtil.trim. The
 * torn border splits the work: native code returns the outline points, Java roughens each contour
 * with random jitter, and native code draws the resulting polylines.
 */
package com.skplanet.imgproc.utility;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import java.util.ArrayList;
import java.util.Random;

public class BorderEffector {

	public static final int LEFT_TOP = 1;
	public static final int RIGHT_TOP = 2;
	public static final int RIGHT_BOTTOM = 3;
	public static final int LEFT_BOTTOM = 4;
	
	static {
        // Runs when the class is first loaded, so the native methods are linked before any public
        // method can call them.
        System.loadLibrary("ImageProcessing");
    }
	
	public static Bitmap addTwoStroke(Bitmap src, int boundarySize) {
		Bitmap rst = Bitmap.createBitmap(src.getWidth() + boundarySize*2, src.getHeight() + boundarySize*2, Bitmap.Config.ARGB_8888);
		addTwoStroke(src, rst, boundarySize);
		return ImgProcUtil.trim(rst);
	}
	
	public static Bitmap addBorder(Bitmap src, int boundarySize) {
		Bitmap rst = Bitmap.createBitmap(src.getWidth() + boundarySize*2, src.getHeight() + boundarySize*2, Bitmap.Config.ARGB_8888);
		addBorder(src, rst, boundarySize);
		return ImgProcUtil.trim(rst);
	}
	
	public static Bitmap addInnerGlow(Bitmap src, int glowSize) {
		int DARKEN = 80;
		
		// The canvas is padded by the glow size plus the darkening margin of 80 on each side, so a
		// 100x100 source with glowSize 10 gets a 280x280 canvas.
		Bitmap rst = Bitmap.createBitmap(src.getWidth() + (glowSize + DARKEN)*2, src.getHeight() + (glowSize + DARKEN)*2, Bitmap.Config.ARGB_8888);
		addInnerGlow(src, rst, glowSize, DARKEN);
		return ImgProcUtil.trim(rst);
	}
	
	public static Bitmap addOuterGlow(Bitmap src, int glowSize) {
		
		Bitmap rst = Bitmap.createBitmap(src.getWidth() + glowSize*2, src.getHeight() + glowSize*2, Bitmap.Config.ARGB_8888);
		addOuterGlow(src, rst, glowSize);
		return ImgProcUtil.trim(rst);
	}
	
	public static Bitmap addShadow(Bitmap src, int direction, int dist, int shadowBlurSize) {
		int WHITEN = 30;
		
		// Padding per side is shadowBlurSize plus the whitening margin of 30; trim later removes
		// whatever stays transparent.
		Bitmap rst = Bitmap.createBitmap(src.getWidth() + (shadowBlurSize+WHITEN)*2, src.getHeight() + (shadowBlurSize+WHITEN)*2, Bitmap.Config.ARGB_8888);
		addShadow(src, rst, direction, dist, shadowBlurSize, WHITEN);
		return ImgProcUtil.trim(rst);
	}
	
	public static Bitmap addDotBorder(Bitmap src, int dist_thres, int thickness, int boundarySize) {
		Bitmap rst = Bitmap.createBitmap(src.getWidth() + boundarySize*2, src.getHeight() + boundarySize*2, Bitmap.Config.ARGB_8888);
		addDotBorder(src, rst, dist_thres, thickness, boundarySize);
		return ImgProcUtil.trim(rst);
	}
	
	public static Bitmap addInnerBlur(Bitmap src, int boundarySize) {
		Bitmap rst = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		addInnerBlur(src, rst, boundarySize);
		return ImgProcUtil.trim(rst);
	}
	
	public static Bitmap addTearBorder(Bitmap src, int boundarySize) {
		// The native outline comes back as flat x,y pairs, with -1 ending each contour; a -1 in
		// the first slot makes the method return the source unchanged.
		int [] pointArr = getTearBoundary(src, boundarySize);
		Log.e("Board", "java size is " + pointArr.length);
		ArrayList<Float> pts = new ArrayList<Float>();
		int dist_thres = 10;
		Bitmap rst = Bitmap.createBitmap(src.getWidth() + boundarySize*2, src.getHeight() + boundarySize*2, Bitmap.Config.ARGB_8888);
		// Cleared to transparent so that trim can find the drawn bounds.
		rst.eraseColor(Color.TRANSPARENT);
		
		if (pointArr[0] == -1) {
			return src;
		} 
		
		// Contours are separated by -1 markers in the point array
		int i = 0; 
		// Needs at least one full pair left; each pass handles one contour, taking its first point
		// as the anchor.
		while(i < pointArr.length - 1) {
			int prevX = pointArr[i];
			int prevY = pointArr[i + 1];
			i += 2;
			for(; i < pointArr.length; i+=2) {
				if (pointArr[i] == -1) {
					i += 1;
					Log.e("Board", "new contour is started at " + i);
					break;
				}
					
				int x = pointArr[i];
				int y = pointArr[i+1];
				float dx = x - prevX;
				float dy = y - prevY;
				double distance = (dx*dx + dy*dy);
				// This is the squared length, so 100 means a real gap of 10 pixels; closer points
				// are skipped and the anchor stays put, which thins dense outlines.
				if (distance > 100) {
					// For a gap of 35, 35 / dist_thres gives 3.5, which truncates to 3, so three
					// chained lines each cover one third of the way.
					int num_of_new = (int) (Math.sqrt(distance) / dist_thres);
					if (num_of_new > 1) {
						float ddx = (dx / num_of_new);
						float ddy = (dy / num_of_new);
						for(int n = 1; n <= num_of_new; n++)
							getRandomLine(pts, (int)(prevX + (n - 1) * ddx), (int)(prevY + (n - 1) * ddy),
									n == num_of_new ? x : (int)(prevX + n * ddx), n == num_of_new ? y : (int)(prevY + n * ddy));
					} else
						getRandomLine(pts, prevX, prevY, x, y);
					prevX = x;
					prevY = y;
				}
			}
			// Each contour is drawn on its own, and the list is renewed so that jitter points
			// never join two contours.
			float [] fPts = new float[pts.size()];
			for(int k = 0; k < pts.size(); k++)
				fPts[k] = pts.get(k);
			drawBorder(src, rst, fPts);		
			pts = new ArrayList<Float>();				
			
		}
		return ImgProcUtil.trim(rst);
	}
	
	/**
	 * Appends a jagged path from the previous point to the current one, as flat x,y floats. It
	 * scatters up to one random point per 5 pixels of length, at random distances from the start
	 * and within 90 degrees of the segment direction, and sorts them by distance so the path moves
	 * outward. For a 30-pixel segment and a draw of 0.5 that gives 3 points, ten floats in all;
	 * segments under 5 pixels add only the two end points.
	 */
	private static void getRandomLine(ArrayList<Float> pts, int prevX, int prevY, int currX, int currY) {
		double rn_pt[][];
		int num_pt;
		float dx = currX - prevX;
		float dy = currY - prevY;
		double d = Math.sqrt(dx*dx + dy*dy);
		double th = Math.atan2(dy, dx);
		
		Random r = new Random();
		num_pt = (int) (d * r.nextDouble() / 5);

		rn_pt = new double[num_pt][2];
		for(int i = 0; i < num_pt; i++) {
			rn_pt[i][0] = r.nextDouble() * d;
			// Within a quarter turn either side of the segment's direction, whichever way it runs.
			rn_pt[i][1] = th + (r.nextDouble() - 0.5) * Math.PI;
		}
		
		// Insertion sort of the random points by distance
		for(int i = 1; i < num_pt; i++) {
			// Stops at the first pair already in order, because everything before j is sorted.
			for (int j = i; j > 0; j--) {
				if (rn_pt[j][0] < rn_pt[j -1][0]) {
					double [] tmp = rn_pt[j];
					rn_pt[j] =  rn_pt[j - 1];
					rn_pt[j - 1] = tmp;
				} else
					break;
			}
		}
		
		double pre_x = prevX;
		double pre_y = prevY;
		pts.add((float)pre_x);
		pts.add((float)pre_y);		

		for(int i = 0; i < num_pt; i++) {
			double rn_x = rn_pt[i][0] * Math.cos(rn_pt[i][1]) + prevX;
			double rn_y = rn_pt[i][0] * Math.sin(rn_pt[i][1]) + prevY;
			pts.add((float)rn_x);
			pts.add((float)rn_y);		
		}
		pts.add((float)currX);
		pts.add((float)currY);			
	}
	
	public static Bitmap addImageBorder(Bitmap src, Bitmap sample, int boundarySize) {
		
		Bitmap rst = Bitmap.createBitmap(src.getWidth() + boundarySize*2, src.getHeight() + boundarySize*2, Bitmap.Config.ARGB_8888);
		// The texture sample is brought to the full padded canvas size, by cropping or tiling,
		// before the native call.
		Bitmap extendedSampleImg = extendImg(sample, rst.getWidth(), rst.getHeight());		
		
		addImageBorder(src, extendedSampleImg, rst, boundarySize);
		return ImgProcUtil.trim(rst);
	}
	
	/**
	 * Returns a w x h copy of the sample. A sample larger in both directions is cut from its
	 * top-left corner; otherwise it is tiled from the origin in scaleX+1 by scaleY+1 copies. For
	 * w=250 and a 100-wide sample, columns start at 0, 100 and 200, and the canvas clips the
	 * overhang.
	 */
	private static Bitmap extendImg(Bitmap src, int w, int h) {
		Bitmap rtImg = null;
		int srcW = src.getWidth();
		int srcH = src.getHeight();
		
		int scaleX = w / srcW;
		int scaleY = h / srcH;
		
		if (scaleX < 1 && scaleY < 1)			
			rtImg = Bitmap.createBitmap(src, 0, 0, w, h);		
		else
		{
			// Tile the sample image to cover the requested size
			rtImg = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(rtImg);
			Paint paint = new Paint();
			for (int i = 0; i <= scaleX; i ++) {
				for (int j = 0; j <= scaleY; j++) {
					canvas.drawBitmap(src, i * srcW, j * srcH, paint);
				}
			}
		}	
		return rtImg;
	}

	private static native void addTwoStroke(Bitmap src, Bitmap rst, int boundary_size);
	
	private static native void addBorder(Bitmap src, Bitmap rst, int b_size);
	
	private static native void addInnerGlow(Bitmap src, Bitmap rst, int b_size, int darken);

	private static native void addOuterGlow(Bitmap src, Bitmap rst, int b_size);
	
	private static native void addShadow(Bitmap src, Bitmap rst, int direction, int dist, int border_size, int whiten);
	
	private static native void addDotBorder(Bitmap src, Bitmap rst, int dot_dist, int dot_thickness, int l_size);
	
	private static native void addInnerBlur(Bitmap src, Bitmap rst, int max_blur_distance);

	private static native int[] getTearBoundary(Bitmap src, int border_size);
	
	private static native void drawBorder(Bitmap src, Bitmap rst, float[] pts);
	
	private static native void addImageBorder(Bitmap src, Bitmap sample, Bitmap rst, int boundarySize);
}
