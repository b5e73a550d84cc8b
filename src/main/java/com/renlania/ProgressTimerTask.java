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
		task.percent = java.lang.Math.floor(100 * (1 - java.lang.Math.exp(-0.01 * tick)));
		task.updateStatus("已经下载" + String.valueOf(java.lang.Math.floor(100 * (1 - java.lang.Math.exp(-0.01 * tick)))).split("[.]")[0] + "%", task.statusView);
		if (java.lang.Math.floor(100 * (1 - java.lang.Math.exp(-0.01 * tick))) >= 99) {
			cancel();
		}
		tick++;
		System.out.println(tick + "");
	}
}
