/*
 * Runs DownloadTask over real HTTP against files that AdServer serves from TestHost.SERVED. It
 * then checks the bytes written to the app's files folder, the status text and the saved resume
 * record.
 */
package com.renlania;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {

	private static final String PACK = "com.example.game";

	private Application app;
	private TextView status;

	@Before
	public void setUp() throws Exception {
		app = TestHost.setUp("Device42");
		status = new TextView(app);
	}

	/**
	 * Seeding Random with the length makes the served bytes the same on every run.
	 */
	private byte[] serve(String name, int length) throws Exception {
		byte[] data = new byte[length];
		new Random(length).nextBytes(data);
		Files.write(new File(TestHost.SERVED, name).toPath(), data);
		return data;
	}

	private void download(String name) throws Exception {
		DownloadTask task = new DownloadTask(app, "http://localhost:" + TestHost.PORT + "/" + name, PACK, status);
		task.start();
		task.join();
		// Waits up to 50 rounds of 20 ms, idling the main looper so the posted status text lands;
		// both result texts start with the checked prefix.
		for (int i = 0; i < 50 && !status.getText().toString().startsWith("下载"); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private byte[] downloaded() throws Exception {
		return Files.readAllBytes(new File(app.getFilesDir(), PACK + ".apk").toPath());
	}

	@Test
	public void fileArrivesWhole() throws Exception {
		// 100001 is not a multiple of three, so the last block is shorter than the others.
		byte[] served = serve("whole.apk", 100_001);
		download("whole.apk");
		assertArrayEquals(served, downloaded());
		assertEquals("下载完成", status.getText().toString());
		assertEquals("", CommonUtils.getPrefString(app, PACK));
	}

	@Test
	public void resumedDownloadFetchesOnlyWhatIsMissing() throws Exception {
		byte[] served = serve("resumed.apk", 30_002);
		// (30002 + 2) / 3 = 10001, the same block size the task works out.
		int blockSize = 10_001;
		// Filling the file with 'x' beforehand shows which bytes the download left untouched.
		byte[] seeded = new byte[served.length];
		Arrays.fill(seeded, (byte) 'x');
		Files.write(new File(app.getFilesDir(), PACK + ".apk").toPath(), seeded);
		// an earlier task for the package saved its threads' positions, then stopped
		DownloadTask earlier = new DownloadTask(app, "", PACK, status);
		// Block 1 is saved as full, block 2 at 500, and block 3 at 10000, which reaches the file's
		// end, so it counts as done.
		earlier.onProgress(1, blockSize, new DownloadRecord());
		earlier.onProgress(2, 500, new DownloadRecord());
		earlier.onProgress(3, served.length - 2 * blockSize, new DownloadRecord());

		download("resumed.apk");
		assertEquals("下载完成", status.getText().toString());
		byte[] expected = served.clone();
		// Only bytes 10501 up to 20001 may be fetched; the rest must keep their 'x'.
		Arrays.fill(expected, 0, blockSize + 500, (byte) 'x');
		Arrays.fill(expected, 2 * blockSize, served.length, (byte) 'x');
		assertArrayEquals(expected, downloaded());
	}

	@Test
	public void missingFileFails() throws Exception {
		// Nothing is served under this name, so the length probe fails and the failure text shows.
		download("missing.apk");
		assertEquals("下载失败", status.getText().toString());
	}
}
