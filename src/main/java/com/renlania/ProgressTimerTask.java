/*
 * Drives a synthetic download percentage on a timer, updating the task's status view each tick
 * until the value reaches 99.
 */
package com.renlania;

import java.util.TimerTask;

class ProgressTimerTask extends TimerTask {

	final DownloadTask task;

	int tick = 1;

	ProgressTimerTask(DownloadTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		// The curve approaches 100 and never reaches it: tick 1 gives floor(0.995) = 0, tick 100
		// gives floor(63.2) = 63, tick 460 gives 98, and tick 461 gives floor(99.005) = 99, which
		// cancels the timer.
		task.percent = Math.floor(100 * (1 - Math.exp(-0.01 * tick)));
		// percent is a double like 63.0. Splitting on the dot keeps "63" for the status text.
		task.updateStatus("已经下载" + String.valueOf(task.percent).split("[.]")[0] + "%", task.statusView);
		if (task.percent >= 99) {
			cancel();
		}
		tick++;
		System.out.println(tick);
	}
}
