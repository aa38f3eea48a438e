/*
 * Runs Runnable and BaseUtils.Run events on one dedicated Looper thread. init starts InnerThread,
 * waits for its InnerHandler, optionally runs a setup event synchronously, and then opens
 * mHandlerLock for the public queue calls. release closes that lock, runs releaseOnThread on the
 * worker and quits the thread. Synchronous calls wrap the event in a SyncEvent and wait on the
 * handler's mLock until the worker marks it done or the handler quits.
 */
package com.utils.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralrito.utils.LogDebug;
import com.bribenor.Utils.BaseUtils;
import com.bribenor.Utils.ServiceLock;

import java.lang.ref.WeakReference;

public class BaseThread2 {
	private static final String TAG = "utils.thread.BaseThread2";
	
	private InnerThread mThread;
	private InnerHandler mHandler;
	private final Object mThreadLock = new Object();
	private final ServiceLock mHandlerLock = new ServiceLock();
	
	private static class SyncEvent {
		boolean done = false;
		int ret;
		Object event; // Runnable or BaseUtils.Run

		SyncEvent(Object event) {
			this.event = event;
		}
	}
	
	private static class InnerHandler extends Handler {
		private final Object mLock = new Object();
		private final WeakReference<BaseUtils.OnRuntimeExceptionListener> mWeakListener;
		/**
		 * Set once the looper has ended, so callers waiting in syncSendMessage return -1 instead
		 * of waiting forever.
		 */
		private boolean mQuitting = false;
		
		public InnerHandler(Looper looper, BaseUtils.OnRuntimeExceptionListener listener) {
			super(looper);
			mWeakListener = new WeakReference<>(listener);
		}
		
		/*
		 * Caller delegates
		 */
		
		private void quit() {
			synchronized (mLock) {
				mQuitting = true;
				mLock.notifyAll();
			}
		}
		
		/**
		 * Returns -1 if the message cannot be queued or the handler quits first; otherwise it
		 * returns the event's result, which is 0 for a Runnable and the run() value for a
		 * BaseUtils.Run.
		 */
		private int syncSendMessage(Message msg) {
			SyncEvent event = (SyncEvent) msg.obj;
			if (!sendMessage(msg))
				return -1;
			synchronized (mLock) {
				for (;;) {
					if (mQuitting)
						return -1;
					if (event.done)
						return event.ret;
					try {
						mLock.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		/*
		 * Callee helper
		 */
		
		@Override
		public void handleMessage(Message msg) {
			Object obj = msg.obj;
			if (obj instanceof SyncEvent) {
				SyncEvent event = (SyncEvent) obj;
				try {
					Object eventObj = event.event;
					if (eventObj instanceof Runnable) {
						((Runnable) eventObj).run();
						event.ret = 0;
					} else if (eventObj instanceof BaseUtils.Run) {
						event.ret = ((BaseUtils.Run) eventObj).run();
					}
				} catch (RuntimeException e) {
					// With no listener left, the exception escapes Looper.loop and done is never
					// set, but run's finally block calls quit, so the waiting caller gets -1.
					BaseUtils.OnRuntimeExceptionListener listener = mWeakListener.get();
					if (listener != null)
						listener.onRuntimeException(e);
					else
						throw e;
				}
				// Setting done and notifying under the same lock the caller waits on means the
				// caller cannot miss the wakeup between its check and wait().
				synchronized (mLock) {
					event.done = true;
					mLock.notifyAll();
				} 
			} else if (obj instanceof Runnable) {
				try {
					((Runnable) obj).run();
				} catch (RuntimeException e) {
					BaseUtils.OnRuntimeExceptionListener listener = mWeakListener.get();
					if (listener != null)
						listener.onRuntimeException(e);
					else
						throw e;
				}
			}
		}
	}
	
	private static class InnerThread extends Thread {
		private Looper mLooper;
		private InnerHandler mHandler;
		private final BaseUtils.OnRuntimeExceptionListener mListener;
		
		private InnerHandler getHandler() {
			if (!isAlive())
				return null;
			synchronized(this) {
				// A terminating thread calls notifyAll on itself, so this wait also ends if run
				// dies before setting mHandler, and null is returned.
				while (isAlive() && mHandler == null) {
					try {
						wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			return mHandler;
		}
		
		private Looper getLooper() {
			if (!isAlive())
				return null;
			
			synchronized (this) {
				while (isAlive() && mLooper == null) {
					try {
						wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			return mLooper;
		}
		
		private void quit() {
			final Looper looper = getLooper();
			if (looper != null) {
				looper.quit();
			}
			
			interrupt();		
			try {
				join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		private InnerThread(BaseUtils.OnRuntimeExceptionListener listener) {
			mListener = listener;
		}
		
		@Override
		public void run() {
			Looper.prepare();
				
			// However Looper.loop ends, normally or through an escaping exception, the finally
			// block quits the handler and releases every caller blocked in syncSendMessage.
			try {
				synchronized (this) {
					mLooper = Looper.myLooper();
					mHandler = new InnerHandler(mLooper, mListener);
					notifyAll();
				}
				
				Looper.loop();
			} finally {
				// Release the handler
				mHandler.quit();
			}
		}
	}
	
	private int SyncQueueObject(final int msgId, final Object event) {
		return mHandlerLock.userRequest(()->{
			// An event of any other type is refused with -1 before anything is posted.
			if (!(event instanceof Runnable) && !(event instanceof BaseUtils.Run))
				return -1;
			
			Message msg = mHandler.obtainMessage();
			msg.what = msgId;
			msg.obj = new SyncEvent(event);
			return mHandler.syncSendMessage(msg);
		});
	}
	
	public void AsyncQueueClearEvent(final int msgId, final Runnable event) {
		mHandlerLock.userRequest(()->{
			// Pending, not yet handled messages with this msgId are dropped first, and a null
			// event only clears them: three queued with id 5 followed by this call leave only the
			// new event pending.
			mHandler.removeMessages(msgId);
			
			if (event != null) {
				Message msg = mHandler.obtainMessage();
				msg.what = msgId;
				msg.obj = event;
				mHandler.sendMessage(msg);
			}
		});
	}
	
	public void AsyncQueueEvent(final int msgId, final Runnable event) {
		mHandlerLock.userRequest(()->{
			Message msg = mHandler.obtainMessage();
			msg.what = msgId;
			msg.obj = event;
			mHandler.sendMessage(msg);
		});
	}
	
	public int SyncQueueEvent(int msgId, Runnable event) {
		return SyncQueueObject(msgId, event);
	}
	
	private int onInit(BaseUtils.Run run, BaseUtils.OnRuntimeExceptionListener listener) {
		if(mThread != null) {
			LogDebug.e(TAG, "init() error! (mThread != null)");
			// Returns 1 when the thread already exists; init does not treat that as failure, so
			// the running thread is kept.
			return 1;
		}
		
		// Get the InnerThread ready
		mThread = new InnerThread(listener);
		mThread.start();
		
		// Get the InnerHandler ready
		mHandler = mThread.getHandler();
		if (mHandler == null) {
			LogDebug.e(TAG, "init() error! (mHandler == null)");
			return -1;
		}
		
		if (run != null) {
			Message msg = mHandler.obtainMessage();
			msg.obj = new SyncEvent(run);
			// A BaseUtils.Run setup that returns a negative value fails init, just as a handler
			// that quits does.
			if (mHandler.syncSendMessage(msg) < 0)
				return -1;
		}
		
		// Allow user request
		mHandlerLock.open();
		return 0;
	}
	
	public int init(BaseUtils.Run run, BaseUtils.OnRuntimeExceptionListener listener) {
		// Serialises init and release; on a negative result the partly started thread and handler
		// are torn down.
		synchronized (mThreadLock) {
			int ret = onInit(run, listener);
			if (ret < 0)
				release();
			return ret;
		}
	}

	protected void releaseOnThread() {
		// Hook for subclasses; runs on the worker thread during release()
	}

	public void release() {
		synchronized (mThreadLock) {
			// Disable user request
			mHandlerLock.close(false);
			
			if (mHandler != null) {
				Message msg = mHandler.obtainMessage();
				// Runs the hook on the worker and waits for it to finish before the looper is
				// quit.
				msg.obj = new SyncEvent((Runnable) this::releaseOnThread);
				mHandler.syncSendMessage(msg);
				mHandler = null;
			}

			if (mThread != null) {
				mThread.quit();
				mThread = null;
			}
		}
	}
	
	public int SyncQueueEvent(int msgId, BaseUtils.Run event) {
		return SyncQueueObject(msgId, event);
	}

}
