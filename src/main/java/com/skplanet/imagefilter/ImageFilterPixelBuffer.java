package com.skplanet.imagefilter;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.util.Log;

import com.skplanet.imagefilter.filter.impl.ImageFilterGLResource;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Off-screen context: an EGL pbuffer with an OpenGL ES 2.0 context, current on its own GL thread.
 * Queued work runs on that thread in order, once the surface is made. A filter without targets
 * draws into the pbuffer, where its capture reads the pixels back.
 */
public class ImageFilterPixelBuffer implements ImageFilterContext {
	private static String TAG = ImageFilterPixelBuffer.class.getSimpleName();

	private int mWidth;
	private int mHeight;
	private ImageFilterGLResource mGLResource = new ImageFilterGLResource();
	private LinkedBlockingQueue<Runnable> mEventQueue = new LinkedBlockingQueue<Runnable>();
	private Thread mGLThread;

	private EGLDisplay mEGLDisplay;
	private EGLContext mEGLContext;
	private EGLSurface mEGLSurface;

	public ImageFilterPixelBuffer(int width, int height) {
		mWidth = width;
		mHeight = height;

		mGLThread = new Thread(new Runnable() {
			@Override
			public void run() {
				createSurface();
				// Work still runs when EGL failed: GL calls then do nothing, and every capture
				// still reaches its listener.
				while(true) {
					Runnable event;
					try {
						event = mEventQueue.take();
					} catch(InterruptedException e) {
						break;
					}
					try {
						event.run();
					} catch(Throwable t) {
						Log.e(TAG, "GL event failed", t);
					}
				}
			}
		}, TAG);
		mGLThread.setDaemon(true);
		mGLThread.start();
	}

	private void createSurface() {
		mEGLDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
		int[] version = new int[2];
		if(!EGL14.eglInitialize(mEGLDisplay, version, 0, version, 1)) {
			Log.e(TAG, "eglInitialize failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
			return;
		}

		int[] configAttribs = {
				EGL14.EGL_RED_SIZE, 8,
				EGL14.EGL_GREEN_SIZE, 8,
				EGL14.EGL_BLUE_SIZE, 8,
				EGL14.EGL_ALPHA_SIZE, 8,
				EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
				EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
				EGL14.EGL_NONE
		};
		EGLConfig[] configs = new EGLConfig[1];
		int[] numConfigs = new int[1];
		if(!EGL14.eglChooseConfig(mEGLDisplay, configAttribs, 0, configs, 0, 1, numConfigs, 0) || numConfigs[0] < 1) {
			Log.e(TAG, "no pbuffer config: 0x" + Integer.toHexString(EGL14.eglGetError()));
			return;
		}

		int[] contextAttribs = { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE };
		mEGLContext = EGL14.eglCreateContext(mEGLDisplay, configs[0], EGL14.EGL_NO_CONTEXT, contextAttribs, 0);

		int[] surfaceAttribs = { EGL14.EGL_WIDTH, mWidth, EGL14.EGL_HEIGHT, mHeight, EGL14.EGL_NONE };
		mEGLSurface = EGL14.eglCreatePbufferSurface(mEGLDisplay, configs[0], surfaceAttribs, 0);

		if(!EGL14.eglMakeCurrent(mEGLDisplay, mEGLSurface, mEGLSurface, mEGLContext)) {
			Log.e(TAG, "eglMakeCurrent failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
		}
	}

	/**
	 * Ends the GL thread and frees the pbuffer and context, once the work queued so far has run.
	 */
	public void release() {
		queueEvent(new Runnable() {
			@Override
			public void run() {
				// The loop's next take() then ends the thread.
				Thread.currentThread().interrupt();
				if(mEGLContext != null) {
					EGL14.eglMakeCurrent(mEGLDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
					EGL14.eglDestroySurface(mEGLDisplay, mEGLSurface);
					EGL14.eglDestroyContext(mEGLDisplay, mEGLContext);
				}
			}
		});
	}

	@Override
	public ImageFilterGLResource getGLResource() {
		return mGLResource;
	}

	/**
	 * The GL thread makes the surface before it takes any work, so queueing is enough. Returns at
	 * once; the runnable runs later on the GL thread.
	 */
	@Override
	public void waitForSurfaceCreatingAndRun(final Runnable runnable) {
		queueEvent(runnable);
	}

	/**
	 * Blocks until everything queued so far has run. On the GL thread itself it returns at once.
	 */
	@Override
	public void waitGLThread() {
		if(Thread.currentThread() == mGLThread) {
			return;
		}
		final CountDownLatch done = new CountDownLatch(1);
		queueEvent(new Runnable() {
			@Override
			public void run() {
				done.countDown();
			}
		});
		try {
			done.await();
		} catch(InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public int getContextWidth() {
		return mWidth;
	}

	@Override
	public int getContextHeight() {
		return mHeight;
	}

	/**
	 * A pbuffer is never shown: finishing the frame is all there is to do.
	 */
	@Override
	public void requestRender() {
		GLES20.glFinish();
	}

	@Override
	public void queueEvent(final Runnable runnable) {
		mEventQueue.add(runnable);
	}
}
