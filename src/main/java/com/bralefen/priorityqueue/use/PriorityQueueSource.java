package com.bralefen.priorityqueue.use;

import android.util.Log;

import com.bralefen.priorityqueue.task.PriorityTask;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The message queue: one background thread runs the submitted jobs one after another, the
 * highest priority first. A job that throws is logged and the queue goes on.
 */
public class PriorityQueueSource {

	private static final String TAG = "PriorityQueueSource";

	private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
			new PriorityBlockingQueue<Runnable>(), r -> {
				Thread t = new Thread(r, "msg-priority-queue");
				t.setDaemon(true);
				return t;
			});

	public static void submit(final PriorityTask task) {
		if (task == null) return;
		EXECUTOR.execute(new Job(task));
	}

	public static void add(PriorityTask task) {
		submit(task);
	}

	public static void addTask(PriorityTask task) {
		submit(task);
	}

	/** Keeps the task's order in the queue and its failures inside the queue. */
	private static final class Job implements Runnable, Comparable<Job> {
		final PriorityTask task;

		Job(PriorityTask task) {
			this.task = task;
		}

		@Override
		public void run() {
			try {
				task.run();
			} catch (Throwable t) {
				Log.e(TAG, "task failed", t);
			}
		}

		@Override
		public int compareTo(Job other) {
			return task.compareTo(other.task);
		}
	}
}
