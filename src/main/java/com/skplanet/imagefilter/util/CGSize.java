package com.skplanet.imagefilter.util;

/**
 * Mutable width/height pair. zero() and make() return a new instance each time, because callers
 * change the sizes they hold with set().
 */
public class CGSize {
	public float width;
	public float height;

	public CGSize(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public static CGSize zero() {
		return new CGSize(0.0f, 0.0f);
	}

	public static CGSize getZero() {
		return zero();
	}

	public static CGSize make(float width, float height) {
		return new CGSize(width, height);
	}

	public static boolean equalToSize(CGSize size1, CGSize size2) {
		return size1.width == size2.width && size1.height == size2.height;
	}

	public void set(CGSize size) {
		this.width = size.width;
		this.height = size.height;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}
}
