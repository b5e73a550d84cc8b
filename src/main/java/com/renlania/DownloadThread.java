package com.renlania;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadThread extends Thread {
	private File file;
	private int downloaded;
	private int blockSize;
	private int threadIndex = -1;
	private boolean finished = false;
	private boolean started = false;
	private URL url;
	private DownloadTask task;
	HttpURLConnection connection;

	public DownloadThread(DownloadTask task, URL url, File file, int blockSize, int downloaded, int num) {
		this.url = url;
		this.file = file;
		this.blockSize = blockSize;
		this.task = task;
		threadIndex = num;
		this.downloaded = downloaded;
	}

	public boolean isFinished() {
		return finished;
	}

	public long getDownloaded() {
		return downloaded;
	}

	@Override
	public void run() {
		if (downloaded < blockSize) {
			InputStream inStream = null;
			RandomAccessFile threadfile = null;
			try {
				connection = (HttpURLConnection) url.openConnection();
				connection.setConnectTimeout(30 * 1000);
				connection.setReadTimeout(30 * 1000);
				connection.setRequestMethod("GET");
				connection.setRequestProperty("Accept-Encoding", "identity");
				int startPos = blockSize * (threadIndex - 1) + downloaded;
				int endPos = blockSize * threadIndex - 1;
				connection.setRequestProperty("Range", "bytes=" + startPos + "-" + endPos);

				inStream = connection.getInputStream();
				started = true;
				byte[] buffer = new byte[1024 * 4];
				int offset = 0;

				threadfile = new RandomAccessFile(this.file, "rwd");
				threadfile.seek(startPos);
				DownloadRecord downloadRecord = new DownloadRecord();
				while ((offset = inStream.read(buffer, 0, buffer.length)) != -1) {
					threadfile.write(buffer, 0, offset);
					downloaded = downloaded + offset;
					downloadRecord.position = downloaded;
					downloadRecord.threadIndex = threadIndex;
					task.addBytes(offset);
					task.onProgress(threadIndex, downloaded, downloadRecord);
				}
				finished = true;
			} catch (Exception e) {
				e.printStackTrace();
				downloaded = -1;
			} finally {
				try {
					if (threadfile != null)
						threadfile.close();
					if (inStream != null)
						inStream.close();
				} catch (Exception e) {
				}
				if (connection != null)
					connection.disconnect();
			}
		}
	}
}
