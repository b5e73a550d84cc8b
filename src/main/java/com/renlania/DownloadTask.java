/*
 * Downloads a file into the app's files folder as "<packName>.apk" using three parallel block
 * threads, resuming blocks from positions saved in preferences under packName. run probes the
 * length with one connection and presizes the file, then gives each DownloadThread its block and
 * saved position. It ticks a ProgressTimerTask while they run, joins them all and posts the result
 * text to statusView on the main thread. addBytes and onProgress are synchronized on the task, so
 * the byte count and the records array change for one caller at a time.
 */
package com.renlania;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public class DownloadTask extends Thread {

	private static final int THREAD_COUNT = 3;

	private final Context context;
	private final String url;
	private final String packName;
	final TextView statusView;
	double percent;
	private long downloadedBytes;
	private final DownloadRecord[] records = new DownloadRecord[THREAD_COUNT];

	public DownloadTask(Context context, String url, String packName, TextView statusView) {
		this.context = context;
		this.url = url;
		this.packName = packName;
		this.statusView = statusView;
	}

	@Override
	public void run() {
		final Timer timer = new Timer();
		// Replaced only when every block completes, so a bad status, an unknown length or any
		// exception all end as this failure text.
		String status = "下载失败";
		try {
			URL fileUrl = new URL(url);
			HttpURLConnection connection = (HttpURLConnection) fileUrl.openConnection();
			connection.setConnectTimeout(30 * 1000);
			int length = connection.getResponseCode() == HttpURLConnection.HTTP_OK ? connection.getContentLength() : -1;
			connection.disconnect();
			if (length > 0) {
				File file = new File(context.getFilesDir(), packName + ".apk");
				RandomAccessFile randomFile = new RandomAccessFile(file, "rw");
				// The file gets its full length up front, so each block can be written at its own
				// offset.
				randomFile.setLength(length);
				randomFile.close();
				// Rounds up so that three blocks cover the file: for 100001 bytes each block is
				// 33334, and the last one, starting at 66668, holds only 33333.
				int blockSize = (length + THREAD_COUNT - 1) / THREAD_COUNT;
				LinkedList saved = CommonUtils.getDownloadRecordList(context, packName);
				DownloadThread[] threads = new DownloadThread[THREAD_COUNT];
				for (int i = 1; i <= THREAD_COUNT; i++) {
					int downloaded = 0;
					// Saved records are matched to blocks by list position; a block with no record
					// starts from 0.
					if (i <= saved.size()) {
						records[i - 1] = (DownloadRecord) saved.get(i - 1);
						downloaded = records[i - 1].getPosition();
					}
					// With 30002 bytes and blocks of 10001, block 3 starts at 20002, and a saved
					// 10000 gives 30002, so its count is set to 10001.
					if (blockSize * (i - 1) + downloaded >= length) {
						downloaded = blockSize; // a block that ends at the file's end is shorter than blockSize
					}
					threads[i - 1] = new DownloadThread(this, fileUrl, file, blockSize, downloaded, i);
				}
				timer.schedule(new ProgressTimerTask(this), 0, 100);
				for (DownloadThread thread : threads) {
					thread.start();
				}
				boolean complete = true;
				for (DownloadThread thread : threads) {
					thread.join();
					// One block that is negative, or neither finished nor at blockSize, fails the
					// whole download.
					complete = complete && thread.getDownloaded() >= 0 && (thread.isFinished() || thread.getDownloaded() >= blockSize);
				}
				if (complete) {
					// Clears the saved positions so the next run starts afresh; on failure they
					// remain for a resume.
					CommonUtils.setPref(context, packName, "");
					status = "下载完成";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		final String result = status;
		// the last task of the timer, so that no progress tick shows after the result
		timer.schedule(new TimerTask() {
			public void run() {
				timer.cancel();
				updateStatus(result, statusView);
			}
		}, 0);
	}

	synchronized void addBytes(int count) {
		downloadedBytes += count;
	}

	/**
	 * threadIndex is 1-based. The whole records array is saved as one preference string under
	 * packName, so a later task can resume every block.
	 */
	synchronized void onProgress(int threadIndex, int downloaded, DownloadRecord record) {
		record.put("position", String.valueOf(downloaded));
		records[threadIndex - 1] = record;
		CommonUtils.setPref(context, packName, CommonUtils.collectionToString(Arrays.asList(records)));
	}

	/**
	 * Posts to the main looper because the view may only be changed on the main thread, while the
	 * callers here are the timer's or the task's own threads.
	 */
	void updateStatus(final String status, final TextView view) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				view.setText(status);
			}
		});
	}
}
