package com.bralefen.priorityqueue.task;

/** A job of the message queue that reports nothing back: asyncInvoke runs on the queue's thread. */
public abstract class MsgUnCallbackTask extends PriorityTask {

	public MsgUnCallbackTask() {
		this(DEFAULT_PRIORITY);
	}

	public MsgUnCallbackTask(int priority) {
		super(priority);
	}

	public abstract void asyncInvoke();

	@Override
	public final void run() {
		asyncInvoke();
	}
}
