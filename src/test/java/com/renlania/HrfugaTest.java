/*
 * Calls each Hrfuga entry point against the running AdServer. Every listener answer lands in one
 * queue as a line, and next() reads them in call order.
 */
package com.renlania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HrfugaTest {

	private Application app;

	/** Takes every listener's answer as a line: "<currency> <total>", "<total>" or "failed: <message>". */
	private final Answers answers = new Answers();

	@Before
	public void setUp() throws Exception {
		// A new device id per test gives each test its own server balance, starting at zero.
		app = TestHost.setUp("Dev" + System.nanoTime());
	}

	@Test
	public void totalIsReadAfterGivesAndSpends() throws Exception {
		Hrfuga.giveMoney(app, 10, answers);
		assertEquals("10", answers.next());
		Hrfuga.spendMoney(app, 4, answers);
		// 10 given minus 4 spent leaves 6.
		assertEquals("6", answers.next());
		Hrfuga.getTotalMoney(app, answers);
		assertEquals("points 6", answers.next());
	}

	@Test
	public void giveAddsToTheBalance() throws Exception {
		Hrfuga.giveMoney(app, 7, answers);
		assertEquals("7", answers.next());
	}

	@Test
	public void spendBeyondTheBalanceFails() throws Exception {
		Hrfuga.giveMoney(app, 5, answers);
		assertEquals("5", answers.next());
		Hrfuga.spendMoney(app, 2, answers);
		assertEquals("3", answers.next());
		Hrfuga.spendMoney(app, 4, answers);
		// Spending 4 from a balance of 3 is refused, and the server's message reaches the
		// listener.
		assertEquals("failed: not enough points", answers.next());
	}

	@Test
	public void setTotalMoneyGivesSpendsOrKeepsTheBalance() throws Exception {
		// From 0 the balance is raised to 8, then lowered to 3, then left at 3, and each answer
		// reports the resulting total.
		Hrfuga.setTotalMoney(app, 8, answers);
		assertEquals("points 8", answers.next());
		Hrfuga.setTotalMoney(app, 3, answers);
		assertEquals("points 3", answers.next());
		Hrfuga.setTotalMoney(app, 3, answers);
		assertEquals("points 3", answers.next());
		Hrfuga.getTotalMoney(app, answers);
		assertEquals("points 3", answers.next());
	}

	@Test
	public void reportIsTakenByTheServer() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// AdServer runs in this JVM and prints each report it takes, so standard output is
		// captured and polled for up to about ten seconds.
		System.setOut(new PrintStream(printed, true));
		try {
			// The "&" inside the param must arrive as part of p rather than as a separate field,
			// which the printed line checks.
			Hrfuga.report(app, "ad7", "open&from=list");
			for (int i = 0; i < 100 && !printed.toString().contains("report"); i++) {
				Thread.sleep(100);
			}
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString(), printed.toString().contains("report ad_id=ad7 p=open&from=list app_id=4211"));
	}

	/**
	 * One class answers for every listener type, so all calls share one queue.
	 */
	static class Answers implements GetTotalMoneyListener, GiveMoneyListener, SpendMoneyListener, SetTotalMoneyListener {
		private final BlockingQueue<String> queue = new LinkedBlockingQueue<>();

		String next() throws InterruptedException {
			// Waits up to ten seconds; a timeout gives null, which then fails the test's
			// assertEquals.
			return queue.poll(10, TimeUnit.SECONDS);
		}

		public void getTotalMoneyFailed(String error) {
			queue.add("failed: " + error);
		}

		public void getTotalMoneySuccessed(String currencyName, long totalMoney) {
			queue.add(currencyName + " " + totalMoney);
		}

		public void giveMoneyFailed(String error) {
			queue.add("failed: " + error);
		}

		public void giveMoneySuccess(long totalMoney) {
			queue.add(String.valueOf(totalMoney));
		}

		public void spendMoneyFailed(String error) {
			queue.add("failed: " + error);
		}

		public void spendMoneySuccess(long totalMoney) {
			queue.add(String.valueOf(totalMoney));
		}

		public void setTotalMoneyFailed(String error) {
			queue.add("failed: " + error);
		}

		public void setTotalMoneySuccessed(String currencyName, long totalMoney) {
			queue.add(currencyName + " " + totalMoney);
		}
	}
}
