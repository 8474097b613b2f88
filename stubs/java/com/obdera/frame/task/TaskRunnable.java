package com.obdera.frame.task;

/** Stand-in for the frame's task wrapper: runs the task and logs what it throws instead of crashing the thread. */
public class TaskRunnable implements Runnable {

	private final Runnable task;

	public TaskRunnable(Runnable task) {
		this.task = task;
	}

	@Override
	public void run() {
		try {
			task.run();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}
}
