/*
 * Sends one signed report for an ad to the report URL, built from the common device parameters
 * plus the ad ID and a free-form parameter.
 */
package com.renlania;

import android.content.Context;

import java.net.URLEncoder;

class ReportTask implements Runnable {

	private final String adId;
	private final Context context;
	private final String param;

	ReportTask(String adId, Context context, String param) {
		this.adId = adId;
		this.context = context;
		this.param = param;
	}

	public void run() {
		// The token hashes the raw param, while the request body carries it URL-encoded, so the
		// receiver has to decode it before checking the token.
		String sign = CommonUtils.md5((param + CommonUtils.getDeviceId(context) + AppConfig.SIGN_SECRET));
		HttpSender.post(AppConfig.REPORT_URL, CommonUtils.buildCommonParams(context) + "&token=" + sign + "&ad_id=" + adId + "&p=" + URLEncoder.encode(param));
	}
}
