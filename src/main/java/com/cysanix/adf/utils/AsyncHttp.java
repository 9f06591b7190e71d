/*
 * Runs HTTP requests one at a time, in order, on a single background thread named "async_http".
 * request queues an item and wakes the thread. The thread takes items from the head of the queue,
 * calls HttpUtils.requestSync outside the lock, and reports to the item's callback. mTaskQueue and
 * mKeyMap are changed only while holding the queue's lock. mKeyMap maps a class-and-URL key to the
 * item waiting in the queue, which lets duplicate requests be dropped or replaced. Callbacks run
 * on the worker thread.
 */
package com.cysanix.adf.utils;

import com.cysanix.adf.utils.http.ProtocolException;
import com.cysanix.adf.utils.http.ProtocolRequest;
import com.cysanix.adf.utils.http.ProtocolResponse;

import java.util.ArrayList;
import java.util.HashMap;

public class AsyncHttp {

	/**
	 * Its monitor also serves as the lock and wait/notify object shared by request, cancel, stop
	 * and the worker.
	 */
	private final ArrayList<ProtocolRequest> mTaskQueue = new ArrayList<ProtocolRequest>();

	private Thread mTaskThread;

	private boolean mDone;

	/**
	 * Holds only items still waiting; the worker removes the entry when it takes the item.
	 */
	private final HashMap<String, ProtocolRequest> mKeyMap = new HashMap<String, ProtocolRequest>();

	private static final String TAG = AsyncHttp.class.getSimpleName();
	
	public AsyncHttp() {
		start();
	}
	
	/**
	 * Removes a waiting item by identity and returns false once the worker has taken it; unlike
	 * request, it does not mark the item canceled.
	 */
	public boolean cancel(ProtocolRequest item) {
		synchronized (mTaskQueue) {
			int idx = findItem(item);
			if (idx >= 0) {
				mTaskQueue.remove(idx);
				return true;
			}
			return false;
		}
	}

	private int findItem(ProtocolRequest item) {
		for (int i = 0; i < mTaskQueue.size(); ++i) {
			ProtocolRequest rt = mTaskQueue.get(i);
			if (rt == item)
				return i;
		}
		return -1;
	}

	/**
	 * For a request class named Login and URL u, the key is "Login u".
	 */
	private String createMapKey(String className, String url) {
		return className + " " + url;
	}

	public void request(ProtocolRequest item) {
		if (mTaskThread == null) {
			start();
		}
		synchronized (mTaskQueue) {
			String key = createMapKey(item.getClass().getSimpleName(), item.getUrl());
			ProtocolRequest olditem = mKeyMap.get(key);
			if (olditem != null) {
				// An identical request is already queued: drop the new one
				if (olditem.getParameters() == null && item.getParameters() == null) {
					item.cancel();
					return;
				}

				// Parameters are compared by their toString output. When one side is null and the
				// other is not, the request counts as different and replaces the old one.
				if (olditem.getParameters() != null && item.getParameters() != null) {
					String oldstr = olditem.getParameters().toString();
					String newstr = item.getParameters().toString();
					if (oldstr.equals(newstr)) {
						item.cancel();
						return;
					}
				}
				// Same URL with different parameters: the newer request replaces the queued one
				mKeyMap.remove(key);
				olditem.cancel();
				// Reentrant, since this thread already holds the mTaskQueue lock.
				cancel(olditem);
			}
			mTaskQueue.add(item);
			mKeyMap.put(key, item);
			mTaskQueue.notifyAll();
		}
	}

	/**
	 * Clears mDone so a thread started after stop does not exit at once.
	 */
	private void start() {
		if (mTaskThread == null) {
			mDone = false;
			Thread t = new Thread(new AsyncTaskThread());
			t.setName("async_http");
			mTaskThread = t;
			t.start();
		}
	}

	/**
	 * The worker finishes any request it is running before it sees mDone, and join blocks the
	 * caller until then. Items still waiting stay in the queue.
	 */
	public void stop() {
		synchronized (mTaskQueue) {
			mDone = true;
			mTaskQueue.notifyAll();
		}
		if (mTaskThread != null) {
			try {
				Thread t = mTaskThread;
				t.join();
				mTaskThread = null;
			} catch (InterruptedException e) {
				// ignore
			}
		}
	}

	private class AsyncTaskThread implements Runnable {
		@Override
		public void run() {
			while (true) {
				ProtocolRequest item;
				synchronized (mTaskQueue) {
					// Checked under the lock at the top of each pass, so stop takes effect before
					// the next item is taken.
					if (mDone)
						break;
					if (mTaskQueue.isEmpty()) {
						try {
							// wait releases the lock. The continue rechecks mDone and emptiness,
							// which also covers wakeups with nothing to do.
							mTaskQueue.wait();
						} catch (InterruptedException e) {
							// ignore
						}
						continue;
					}
					item = mTaskQueue.remove(0);
					// Removing the key here lets an identical request be queued again while this
					// one is running.
					mKeyMap.remove(createMapKey(item.getClass().getSimpleName(), item.getUrl()));
				}

				try {
				if (!item.isCanceled()) {
					try{ 
						// Runs outside the lock so other threads can queue or cancel while the
						// network call blocks.
						ProtocolResponse res = HttpUtils.getInstance().requestSync(item);
						
						if(item.getCallback() != null) {
							// Cancellation is rechecked because cancel can happen during the call;
							// in that case httpCancel is reported instead of the response.
							if(!item.isCanceled()) {
								item.getCallback().httpResponse(res);
							} else {
								item.getCallback().httpCancel();
							}
						}
					}catch(ProtocolException e){
						e.printStackTrace();
						if(item.getCallback() != null) {
							item.getCallback().httpException(e);
						}
					}
				}
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
