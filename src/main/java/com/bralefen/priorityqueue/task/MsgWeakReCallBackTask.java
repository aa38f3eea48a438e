package com.bralefen.priorityqueue.task;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * A job of the message queue that computes a result on the queue's thread (doInBackground) and
 * hands it to onSuccess on the main thread, or null to onFailure when doInBackground threw. The
 * owner (a view or screen) is held weakly: once it is gone, nothing is handed back.
 */
public abstract class MsgWeakReCallBackTask<T> extends PriorityTask {

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private final WeakReference<Object> owner;

	public MsgWeakReCallBackTask(int priority, Object owner) {
		super(priority);
		this.owner = new WeakReference<>(owner);
	}

	public abstract T doInBackground();

	public abstract void onSuccess(T result);

	public void onFailure(T result) {
	}

	@Override
	public final void run() {
		T result;
		boolean ok;
		try {
			result = doInBackground();
			ok = true;
		} catch (Exception e) {
			result = null;
			ok = false;
		}
		final T r = result;
		final boolean success = ok;
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				if (owner.get() == null) return;
				if (success) onSuccess(r);
				else onFailure(r);
			}
		});
	}
}
