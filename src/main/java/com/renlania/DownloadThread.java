/*
 * Downloads one fixed-size block of a file with an HTTP Range request and writes it at the block's
 * offset in a shared local file. It reports each chunk back to its DownloadTask through addBytes
 * and onProgress.
 */
package com.renlania;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadThread extends Thread {
	private File file;
	/**
	 * Bytes of this block already written. On resume it is the starting offset inside the block,
	 * and it is set to -1 when a failure occurs.
	 */
	private int downloaded;
	private int blockSize;
	/**
	 * Block numbers start at 1, as the byte range arithmetic in run requires.
	 */
	private int threadIndex = -1;
	private boolean finished = false;
	private boolean started = false;
	private URL url;
	private DownloadTask task;
	HttpURLConnection connection;

	public DownloadThread(DownloadTask task, URL url, File file, int blockSize, int downloaded, int threadIndex) {
		this.url = url;
		this.file = file;
		this.blockSize = blockSize;
		this.task = task;
		this.threadIndex = threadIndex;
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
		// A block that is already complete exits at once without opening a connection.
		if (downloaded < blockSize) {
			InputStream inStream = null;
			RandomAccessFile threadFile = null;
			try {
				connection = (HttpURLConnection) url.openConnection();
				connection.setConnectTimeout(30 * 1000);
				connection.setReadTimeout(30 * 1000);
				connection.setRequestMethod("GET");
				// Asking for the identity encoding keeps the server from compressing, so the bytes
				// read match file offsets.
				connection.setRequestProperty("Accept-Encoding", "identity");
				// For blockSize 1000, threadIndex 2 and downloaded 300, the range is
				// bytes=1300-1999, and the write also starts at offset 1300.
				int startPos = blockSize * (threadIndex - 1) + downloaded;
				int endPos = blockSize * threadIndex - 1;
				connection.setRequestProperty("Range", "bytes=" + startPos + "-" + endPos);

				inStream = connection.getInputStream();
				started = true;
				byte[] buffer = new byte[1024 * 4];
				int count = 0;

				// In "rwd" mode every write reaches storage before returning. Several threads may
				// open the same file, each writing only its own range.
				threadFile = new RandomAccessFile(this.file, "rwd");
				threadFile.seek(startPos);
				// One record object is reused for every chunk, and its fields are overwritten
				// before each onProgress call.
				DownloadRecord downloadRecord = new DownloadRecord();
				while ((count = inStream.read(buffer, 0, buffer.length)) != -1) {
					threadFile.write(buffer, 0, count);
					downloaded = downloaded + count;
					downloadRecord.position = downloaded;
					downloadRecord.threadIndex = threadIndex;
					task.addBytes(count);
					task.onProgress(threadIndex, downloaded, downloadRecord);
				}
				finished = true;
			} catch (Exception e) {
				e.printStackTrace();
				// -1 tells readers through getDownloaded that this block failed, which is distinct
				// from any real count.
				downloaded = -1;
			} finally {
				try {
					if (threadFile != null)
						threadFile.close();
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
