/*
 * Runs ScheduledTask objects on a Handler once each is due, and a newly queued task replaces any
 * queued task with the same key. schedule posts a step to the handler that appends the task to
 * pendingTasks and triggers an immediate drain. Each drain merges pending tasks into
 * scheduledTasks in deadline order, runs the due ones and reposts itself for the next deadline.
 * Both lists are guarded by one lock, and tasks run while that lock is held.
 */
package com.elderix.sdk.scheduler;

import android.os.Handler;
import android.os.SystemClock;

import app.filetask.ScheduledTask;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

public class DelayedTaskQueue {

	private final Object lock = new Object();
	private Handler handler = null;
	private LinkedList<ScheduledTask> pendingTasks = null; // tasks waiting to be merged
	private LinkedList<ScheduledTask> scheduledTasks = null; // tasks ordered by due time

	/**
	 * Reposts itself for the head task's deadline after each pass, so at most one drain is waiting
	 * and nothing is posted once the queue is empty.
	 */
	private Runnable drainTask = new Runnable() {
		@Override
		public void run() {
			synchronized (lock) {
				runDueTasks(scheduledTasks, SystemClock.elapsedRealtime());
				if (scheduledTasks.size() != 0) {
					ScheduledTask firstTask = scheduledTasks.get(0);

					long dueTime = firstTask.getDeadline();
					long delayedMillis = dueTime - SystemClock.elapsedRealtime();

					// A deadline already in the past gives a negative delay, which is clamped so
					// the drain is posted to run at once.
					if(delayedMillis < 0) {
						delayedMillis = 0;
					}

					scheduleDrain(delayedMillis);
				}
			}
		}
	};

	public DelayedTaskQueue(Handler handler) {
		pendingTasks = new LinkedList<ScheduledTask>();
		scheduledTasks = new LinkedList<ScheduledTask>();
		this.handler = handler;
	}

	/**
	 * Removing the callback first keeps a single pending drain; with no handler nothing is posted.
	 */
	private void scheduleDrain(long delayedMillis) {
		if (handler != null) {
			handler.removeCallbacks(drainTask);
			handler.postDelayed(drainTask, delayedMillis);
		}
	}

	/**
	 * Runs every pending and scheduled task at once, whatever its deadline, then empties both
	 * lists.
	 */
	public void cancelAll() {
		synchronized (lock) {
			runAndClear(pendingTasks);
			runAndClear(scheduledTasks);
		}
	}

	public void schedule(final ScheduledTask task) {
		if (task == null) {
			return;
		}

		handler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (lock) {
					pendingTasks.add(task);
					scheduleDrain(0);
				}
			}
		});
	}

	/**
	 * Drops only the first scheduled task whose key matches and leaves pendingTasks alone; the
	 * drain then recomputes the wake time from the new head.
	 */
	public void cancelByKey(String key) {
		synchronized (lock) {
			Iterator<ScheduledTask> iterator = scheduledTasks.iterator();
			while (iterator.hasNext()) {
				ScheduledTask task = iterator.next();
				if (task.getKey().equals(key)) {
					iterator.remove();
					scheduleDrain(0);
					break;
				}
			}
		}
	}

	private void runAndClear(LinkedList<ScheduledTask> tasks) {
		if (tasks != null) {
			Iterator<ScheduledTask> iterator = tasks.iterator();
			while (iterator.hasNext()) {
				ScheduledTask task = iterator.next();
				task.run();
			}
			tasks.clear();
		}
	}

	/**
	 * Due tasks move to a separate list before any runs, so the queue is not changed while they
	 * execute; an exception from one task is caught so later due tasks still run.
	 */
	private void runDueTasks(LinkedList<ScheduledTask> queue, long now) {
		mergeSorted(queue); // merge pending tasks

		LinkedList<ScheduledTask> ready = new LinkedList<ScheduledTask>();

		while (queue.size() > 0 && queue.getFirst().isDue(now)) {
			ready.add(queue.removeFirst());
		}

		Iterator<ScheduledTask> iterator = ready.iterator();
		while (iterator.hasNext()) {
			ScheduledTask task = iterator.next();
			try {
				task.run();
			} catch (Exception e) {
			}
		}
	}

	private LinkedList<ScheduledTask> takePendingTasks() {
		LinkedList<ScheduledTask> pending;
		synchronized (lock) {
			pending = pendingTasks;
			pendingTasks = new LinkedList<ScheduledTask>();
		}
		return pending;
	}

	/**
	 * Each pending task first evicts the first queued task with the same key, then goes before the
	 * first task with a strictly later deadline. Example: with deadlines [100, 200, 300], a
	 * pending task at 200 lands at index 2, after the existing 200, so equal deadlines keep their
	 * arrival order.
	 */
	private void mergeSorted(LinkedList<ScheduledTask> queue) {
		LinkedList<ScheduledTask> pending = takePendingTasks();
		ListIterator<ScheduledTask> it = pending.listIterator(0);

		// Loop until all the pending tasks have been merged.
		while (it.hasNext()) {
			ScheduledTask pendingTask = it.next();

			ListIterator<ScheduledTask> jt = queue.listIterator(0);
			while (jt.hasNext()) {
				ScheduledTask scheduledTask = jt.next();
				if (scheduledTask.getKey().equals(pendingTask.getKey())) {
					jt.remove();
					break;
				}
			}

			// Find out where to put the pending task.
			ListIterator<ScheduledTask> queueIt = queue.listIterator(0);
			boolean inserted = false;
			while (queueIt.hasNext()) {
				ScheduledTask workItem = queueIt.next();
				if (workItem.getDeadline() > pendingTask.getDeadline()) {
					// Add the pending task at the index of the later workItem.
					int index = queueIt.previousIndex();
					if (index == -1) {
						queue.addFirst(pendingTask);
					} else {
						queue.add(index, pendingTask);
					}
					inserted = true;
					break;
				}
			}

			// If we didn't find a workItem larger than pendingTask, add it to the end of the list.
			if (!inserted) {
				queue.addLast(pendingTask);
			}
		}
	}

}
