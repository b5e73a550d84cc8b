/*
 * Holds the SDK's server endpoints, its signing constants and the manifest meta-data lookups for
 * app id and channel. Every endpoint URL is built once, when the class loads, from the
 * renlania.server system property (default localhost port 8080), so changing that property later
 * has no effect.
 */
package com.renlania;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

final class AppConfig {

	static final String IDENTIFIER_KEY = "channel";

	private static final String SERVER = System.getProperty("renlania.server", "http://localhost:8080/");
	static final String REPORT_URL = SERVER + "report";
	static final String TOTAL_MONEY_URL = SERVER + "points/total";
	static final String GIVE_MONEY_URL = SERVER + "points/give";
	static final String SPEND_MONEY_URL = SERVER + "points/spend";

	static final String SIGN_SECRET = "renlania-report";
	static final String SECRET_PREFIX = "renlania";
	static final String SECRET_INFIX = "-points-";
	static final String SECRET_SUFFIX = "sign";

	static String getAppId(Context context) {
		return getMetaData(context, "RENLANIA_APP_ID");
	}

	static String getChannel(Context context) {
		return getMetaData(context, "RENLANIA_CHANNEL");
	}

	/**
	 * A missing meta-data bundle, a missing key or a failed package lookup all give an empty
	 * string. A non-string value is turned to text with String.valueOf, so an int app id of 4211
	 * comes back as "4211".
	 */
	private static String getMetaData(Context context, String key) {
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			if (metaData != null && metaData.get(key) != null) {
				return String.valueOf(metaData.get(key));
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return "";
	}
}
