/*
 * Defines what a filter's GL context provides: shared GL resources, the surface size, render
 * requests, and ways to run code on the GL thread or wait for it. Renderer receives the context,
 * surface and per-frame callbacks.
 */
package com.skplanet.imagefilter;

import com.skplanet.imagefilter.filter.impl.ImageFilterGLResource;

public abstract interface ImageFilterContext {
	
	public static interface Renderer {

		public void onContextCreated();
		public void onSurfaceCreated();
		public void onSurfaceDestroyed();
		
		public void onSurfaceChanged(int width, int height);
		
		public void onDrawFrame();
		
	}

	public abstract ImageFilterGLResource getGLResource();
	public abstract void waitForSurfaceCreatingAndRun(final Runnable runnable);

	public abstract void waitGLThread();
	public abstract int getContextWidth();
	public abstract int getContextHeight();
	public abstract void requestRender();

	abstract void queueEvent(final Runnable runnable);

}
