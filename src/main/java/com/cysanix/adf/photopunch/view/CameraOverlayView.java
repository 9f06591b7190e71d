/*
 * Shows a live camera preview on this view's surface. When the surface changes size while the view
 * is visible, it records the size and runs an AsyncTask. The task opens the camera on a background
 * thread, retrying on failure, and binds it to the surface rotated 90 degrees. Then, on the UI
 * thread, it sets the preview size and starts the preview. mLockObject guards mCamera between that
 * thread and UI calls, and destroying the surface stops and releases the camera.
 */
package com.cysanix.adf.photopunch.view;

import android.content.Context;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.cysanix.adf.utils.LogU;

/**
 * SurfaceView that opens the camera in the background and shows its preview.
 */
public class CameraOverlayView extends SurfaceView implements
		SurfaceHolder.Callback {

	private Camera mCamera;
	private SurfaceHolder mHolder;
	/**
	 * Stays -1 until the first surfaceChanged while visible; resumePreview uses -1 to tell that no
	 * size has been seen yet.
	 */
	private int mWidth = -1;
	private int mHeight = -1;
	/**
	 * True from the moment startPreview launches a task until that task's onPostExecute finishes,
	 * so a second task cannot start meanwhile.
	 */
	private boolean mStartPreview = false;
	/**
	 * Every read or write of mCamera in this class, from either thread, is made while holding this
	 * lock.
	 */
	private final Object mLockObject = new Object();
	private PreviewListener listener;

	public CameraOverlayView(Context context) {
		super(context);
		init();
	}

	public CameraOverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mHolder = getHolder();
		mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		listener = null;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		LogU.d("CameraOverlayView", "surfaceChanged");
		// A hidden view records no size and opens no camera; a later resumePreview can only start
		// if an earlier visible surfaceChanged stored a size.
		if (getVisibility() == View.VISIBLE) {
			mWidth = width;
			mHeight = height;
			startPreview();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		LogU.d("CameraOverlayView", "surfaceDestroyed");
		// Releasing here lets the next open, from this view or elsewhere, get the camera; a held
		// camera would make Camera.open fail.
		stopPreview();
	}

	class AsyncCameraTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			LogU.d("CameraOverlayView", "AsyncCameraTask.doInBackground() start");
			boolean result = true;
			try {
				// try to open the camera up to three times
				int trial = 3;
				// Each failed open costs one trial and a one-second sleep, so three failures leave
				// trial at 0 and fall through to the failure branch; a successful open breaks out
				// with trial still above 0.
				while (trial > 0) {
					try {
						synchronized (mLockObject) {
							if (mCamera == null) {
								LogU.d("CameraOverlayView", "mCamera == null");
								mCamera = Camera.open();
								LogU.d("CameraOverlayView", "mCamera opened");

								if (mCamera == null) {
									LogU.d("CameraOverlayView", "mCamera still null");
									throw new IllegalStateException();
								}
							}
							else
							{
								// A camera already held is left alone; returning false makes
								// onPostExecute skip the preview start and only clear
								// mStartPreview.
								return false;
							}
						}
						break;
					} catch (Exception e) {
						--trial;
						LogU.d("CameraOverlayView", "mCamera.open failed");
						try {
							Thread.sleep(1000L);
						} catch (InterruptedException ie) {
							continue;
						}
					}

				}
				
				if( trial > 0 ) {
					synchronized (mLockObject) {
						if (mCamera != null) {
							// Rotates the preview a quarter turn for a portrait screen;
							// setPreviewDisplay can throw an IOException, which the outer catch
							// handles by releasing the camera.
							mCamera.setDisplayOrientation(90);
							mCamera.setPreviewDisplay(mHolder);
						}
					}
				}
				else {
					LogU.d("CameraOverlayView", "onPreviewFailed");
					if (listener != null) {
						// Runs on the background thread, so a listener that touches views must
						// post to the UI thread itself.
						listener.onPreviewFailed();
					}
					result = false;
				}
			} catch (Exception e) {
				synchronized (mLockObject) {
					if (mCamera != null) {
						mCamera.release();
					}
					mCamera = null;
				}
				if (listener != null) {
					listener.onPreviewFailed();
				}
				e.printStackTrace();
				result = false;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				// onPostExecute runs on the UI thread, and result is true only when the camera was
				// opened and bound to the surface.
				if( result ) {
					synchronized (mLockObject) {
						if (mCamera != null) {
							Camera.Parameters params = mCamera.getParameters();
							params.setPreviewSize(mWidth, mHeight);
							// the camera refuses a size it does not list, so the surface's size applies only when listed
							for (Camera.Size size : params.getSupportedPreviewSizes())
								if (size.width == mWidth && size.height == mHeight) mCamera.setParameters(params);
	
							mCamera.startPreview();
							
							LogU.d("CameraOverlayView", "start Preview");
						}
					}
					if( listener != null ) {
						listener.onPreviewSuccess();
						listener.onPreviewStart();
					}
				}
			} catch (Exception e) {
				if( listener != null ) {
					listener.onPreviewFailed();
				}
				e.printStackTrace();
			} finally {
				// Clearing the flag on every path, including failure, lets the next startPreview
				// launch a new task.
				mStartPreview = false;
			}
		}
	}

	/**
	 * Synchronizes on the view itself rather than mLockObject, so only the check-and-set of
	 * mStartPreview is serialized.
	 */
	public synchronized void startPreview() {
		if (!mStartPreview) {
			LogU.d("CameraOverlayView", "startPreview");
			mStartPreview = true;
			new AsyncCameraTask().execute();
		}
	}

	public void resumePreview() {
		LogU.d("CameraOverlayView", "resumePreview");
		// Starts again only after a size was recorded and when no camera is held, for example
		// after surfaceDestroyed released it.
		if ((-1 != mWidth) && (-1 != mHeight) && (mCamera == null)) {
			startPreview();
		}
	}

	public void stopPreview() {
		synchronized (mLockObject) {
			if (mCamera != null) {
				LogU.d("CameraOverlayView", "mCamera.stopPreview()");
				mCamera.stopPreview();
				mCamera.release();
				mCamera = null;
			}
		}
		
		try {
			Thread.sleep(300L);
		} catch (InterruptedException ie) {
		}
	}
	
	public interface PreviewListener {
		public void onPreviewSuccess();
		public void onPreviewFailed();
		public void onPreviewStart();
		public void onPreviewStop();
	}
	
	public void setOnPreviewListener(PreviewListener listener) {
		this.listener = listener;
	}
}
