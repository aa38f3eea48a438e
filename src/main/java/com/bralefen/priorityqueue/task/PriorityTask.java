package com.bralefen.priorityqueue.task;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A job of the message queue. A higher priority runs first; jobs of one priority run in the order
 * they were submitted.
 */
public abstract class PriorityTask implements Comparable<PriorityTask>, Runnable {

	/** The priority of a job that names none. */
	public static final int DEFAULT_PRIORITY = 250;

	private static final AtomicLong SEQUENCE = new AtomicLong();

	private final int priority;
	private final long sequence = SEQUENCE.getAndIncrement();

	protected PriorityTask(int priority) {
		this.priority = priority;
	}

	public int getPriority() {
		return priority;
	}

	@Override
	public int compareTo(PriorityTask other) {
		if (priority != other.priority) return priority > other.priority ? -1 : 1;
		return Long.compare(sequence, other.sequence);
	}
}
