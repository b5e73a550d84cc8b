/*
 * Public entry points to the points service and to ad reports. Each points call runs on a new
 * thread and posts the common device parameters plus its own extra ones, with auth parameters
 * appended. It turns the JSON answer into exactly one listener call on that worker thread.
 * setTotalMoney starts with a total query whose answer goes to TotalMoneyCallback, and report
 * hands its work to a ReportTask thread.
 */
package com.renlania;

import android.content.Context;

import org.json.JSONObject;

public class Hrfuga {

	private static final String REQUEST_FAILED = "request failed";

	public static void getTotalMoney(final Context context, final GetTotalMoneyListener listener) {
		new Thread() {
			public void run() {
				JSONObject answer = request(context, AppConfig.TOTAL_MONEY_URL, "");
				if (answer.optBoolean("success")) {
					listener.getTotalMoneySuccessed(answer.optString("currency_name"), answer.optLong("total"));
				} else {
					// Uses the server's message when there is one, else "request failed".
					listener.getTotalMoneyFailed(answer.optString("message", REQUEST_FAILED));
				}
			}
		}.start();
	}

	public static void giveMoney(final Context context, final int amount, final GiveMoneyListener listener) {
		new Thread() {
			public void run() {
				JSONObject answer = request(context, AppConfig.GIVE_MONEY_URL, "&amount=" + amount);
				if (answer.optBoolean("success")) {
					listener.giveMoneySuccess(answer.optLong("total"));
				} else {
					listener.giveMoneyFailed(answer.optString("message", REQUEST_FAILED));
				}
			}
		}.start();
	}

	public static void spendMoney(final Context context, final int amount, final SpendMoneyListener listener) {
		new Thread() {
			public void run() {
				JSONObject answer = request(context, AppConfig.SPEND_MONEY_URL, "&amount=" + amount);
				if (answer.optBoolean("success")) {
					listener.spendMoneySuccess(answer.optLong("total"));
				} else {
					listener.spendMoneyFailed(answer.optString("message", REQUEST_FAILED));
				}
			}
		}.start();
	}

	public static void setTotalMoney(Context context, int amount, SetTotalMoneyListener listener) {
		getTotalMoney(context, new TotalMoneyCallback(amount, context, listener));
	}

	public static void report(Context context, String adId, String param) {
		new Thread(new ReportTask(adId, context, param)).start();
	}

	/**
	 * A null body, an exception or text that is not JSON all give an empty object, so callers see
	 * success as false.
	 */
	private static JSONObject request(Context context, String url, String extraParams) {
		try {
			String params = CommonUtils.buildCommonParams(context) + extraParams;
			// The auth parameters are built from the exact string they are then appended to.
			String body = HttpSender.post(url, params + CommonUtils.buildAuthParams(params));
			if (body != null) {
				return new JSONObject(body);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new JSONObject();
	}
}
