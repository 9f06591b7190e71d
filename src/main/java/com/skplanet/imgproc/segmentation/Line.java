/*
 * Holds one user stroke as an ordered list of points plus a line-type tag, seed type and radius
 * that the segmentation code reads. convertToFloatArr flattens the points into interleaved x,y
 * pairs, repeating the first point at the end for closed lines, while the two convert-to-closed
 * methods build a closed Path or a new Line whose last point is the first. New lines start with
 * line type 0, seed type -1 and radius 1.
 */
package com.skplanet.imgproc.segmentation;

import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;

public class Line {
	private ArrayList<PointF> points = new ArrayList<PointF>();
	
	private int lineIndex;
	private int lineType;	// 11(closed) 12(opened) 13(and more)
	private int seedType;
	private float radius;

	// lineType 
	public static final int CLOSED_LINE = 11;
	public static final int OPEN_LINE = 12;
	public static final int NOT_LINE = 13;

	public Line() {
		this(0);
	}
	
	public Line(int index) {
		lineIndex = index;
		lineType = 0;
		seedType = -1;
		radius = 1.0f;
	}
	
	public Line(float x, float y, int index) {
		this(index);
		addPoint(x, y);
	}

	public Line(int x, int y, int index) {
		this((float)x, (float)y, index);
	}

	public void addPoint(PointF point) {
		points.add(point);
	}
	
	public void addPoint(int x, int y) {
		addPoint((float)x, (float)y);
	}
	
	public void addPoint(float x, float y) {
		points.add(new PointF(x,y));
	}

	public PointF getStart() {
		return points==null?null:points.get(0);
	}

	public float[] convertToFloatArr() {
		// line type
		int arrSize = points.size()*2;
		// Example: three points on a CLOSED_LINE give 6 + 2 = 8 floats, the last pair copying
		// pts[0] and pts[1].
		if(lineType==CLOSED_LINE) {
			arrSize += 2;
		}
		float[] pts = new float[arrSize];

		int index = 0;
		for(PointF pt : points) {
			pts[index*2] = pt.x;
			pts[index*2+1] = pt.y;
			index++;
		}

		// closed line ends at its first point
		if(lineType==CLOSED_LINE) {
			pts[index*2] = pts[0];
			pts[index*2+1] = pts[1];
		}

		return pts;

	}
	
	public PointF getLastPrev() {
		return points!=null&&getPointSize()>=2?points.get(points.size()-2):null;
	}
	
	public PointF getLast() {
		return points==null?null:points.get(points.size()-1);
	}
	
	public int getPointSize() {
		return points.size();
	}
	
	public float getPointXByIndex(int i){
		return points.get(i).x;
	}
	
	public float getPointYByIndex(int i){
		return points.get(i).y;
	}

	public void setIndex(int index) {
		lineIndex = index;
	}
	
	public int getIndex() {
		return lineIndex;
	}
	
	public void setLineType(int type) {
		lineType = type;
	}
	
	public int getLineType() {
		return lineType;
	}

	public void setSeedType(int type) {
		seedType = type;
	}

	public int getSeedType() {
		return seedType;
	}

	public void setRadius(float width) {
		radius = width;
	}
	
	public float getRadius() {
		return radius;
	}
	
	/**
	 * convert to Path
	 * @return closed path, or null if there are fewer than two points
	 */
	public Path convertToClosedPath() {
		Path path = new Path();
		
		int size = points.size();
		
		// Fewer than two points cannot form a segment, so null is returned instead of an empty
		// path.
		if(size <=1) {
			path = null;
		}else{
			// without 1st point
			path.moveTo(getStart().x, getStart().y);
			for(int i=1;i<size;i++){
				path.lineTo(points.get(i).x, points.get(i).y);
			}
			// add 1st point
			path.lineTo(getStart().x, getStart().y);
		}

		return path;
	}

	public Line convertToClosedLine() {
		// The copy shares the same PointF objects and gets the default index, line type, seed type
		// and radius, not this line's values.
		Line l = new Line();
		for(PointF pt : points) {
			l.addPoint(pt);
		}
		// add 1st point
		l.addPoint(getStart());

		return l;
	}
}
