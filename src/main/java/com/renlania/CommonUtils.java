/*
 * Gathers shared helpers for device and app facts, query-string building and signing, MD5 hex
 * digests, and JSON-backed lists kept in a private SharedPreferences file. buildCommonParams
 * assembles the device and app fields that requests carry, and buildAuthParams and ReportTask add
 * signatures made with md5 over those parameters and AppConfig secrets. getPref and setPref both
 * use the file named "preferences", so lists saved as JSON arrays under a key come back through
 * getAdInfoList and getDownloadRecordList as AdInfo or DownloadRecord objects.
 */
package com.renlania;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {

	/**
	 * A type of 1 gives versionName and 2 gives versionCode as text. Any other type, or a lookup
	 * failure, gives an empty string.
	 */
	static String getAppVersion(Context context, int type) {
		String version = "";
		try {

			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			if (type == 1) {
				version = pi.versionName;
			} else if (type == 2) {
				version = String.valueOf(pi.versionCode);
			}
		} catch (Exception e) {
		}
		return version;
	}

	public static String getPref(Context context, String key, String def) {
		// The same file name is used in setPref, so values written there are read back here.
		SharedPreferences preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		return preferences.getString(key, def);
	}

	/**
	 * Uses the platform default charset for getBytes. On any failure a fixed 32-character string
	 * is returned instead of throwing.
	 */
	static String md5(String string) {
		String res = "00000000000000000000000000000000";
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");

			res = bytesToHex(md5.digest(string.getBytes()));
		} catch (Exception e) {
		}
		return res;
	}

	/**
	 * Holds the class lock while toString walks the collection.
	 */
	static synchronized String collectionToString(Collection co) {
		return co.toString();
	}

	static String mapToJson(HashMap map) {
		return new JSONObject(map).toString();
	}

	/**
	 * Writes each byte as two lowercase hex digits, high nibble first. For (byte) 0xA3, which is
	 * -93, the sign-extended int 0xFFFFFFA3 shifted by >>> 4 and masked with 0xF gives 10, hence
	 * 'a', then the low nibble 3 gives '3', for "a3".
	 */
	private static String bytesToHex(byte[] bytes) {
		StringBuffer buf = new StringBuffer();

		for (int i = 0; i < bytes.length; i++) {
			int nibble = (bytes[i] >>> 4) & 0xF;
			for (int j = 0; j < 2; j++) {
				char c;
				if ((nibble >= 0) && (nibble <= 9)) {
					c = (char) (nibble + '0');
				} else {
					c = (char) (nibble - 10 + 'a');
				}
				buf.append(c);

				// The second pass of the inner loop emits the low nibble of the same byte.
				nibble = bytes[i] & 0xF;
			}
		}
		return buf.toString();
	}

	static void openWirelessSettings(Context context) {
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		// A new-task flag is needed because the context may not be an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	static boolean isPackageArchive(Context context, String archivePath) {
		boolean isPackage = false;
		PackageManager packageManager = context.getPackageManager();
		// Returns true exactly when PackageManager can read package info from the file at the
		// given path.
		PackageInfo packageInfo = packageManager.getPackageArchiveInfo(archivePath, PackageManager.GET_ACTIVITIES);
		if (packageInfo != null) {
			isPackage = true;
		}
		return isPackage;
	}

	public static String getDeviceId(Context context) {
		String result = "emulator0000000";
		try {
			String deviceId = null;
			boolean invalid = false;
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				deviceId = tm.getDeviceId();
			}
			// Null, empty and all-zero IDs are treated as unusable, so the fixed default string is
			// kept.
			if (deviceId == null || deviceId.length() == 0 || deviceId.equals("000000000000000") || deviceId.equals("0")) {
				invalid = true;
			}
			if (!invalid) {
				result = deviceId.toLowerCase();
			}
		} catch (Exception e) {

			// Exceptions such as a missing phone-state permission also fall back to the default.
			result = "emulator0000000";
		}
		return result;
	}

	public static String getPrefString(Context context, String key) {
		return getPref(context, key, "");
	}

	static String buildAuthParams(String params) {
		// The request time is the current millisecond count times a random number from 0 to 9999.
		long time = System.currentTimeMillis() * new Random().nextInt(10000);
		// The time joins the parameters before signing, so the signature covers it. Only the t and
		// auth pairs are returned, and the caller appends them to the same params it passed in.
		params = params + "&t=" + time;
		String auth = buildSign(params);
		return "&t=" + time + "&auth=" + auth;
	}

	public static void setPref(Context context, String key, String value) {
		SharedPreferences preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		// commit writes synchronously and blocks until the preference is stored.
		editor.commit();
	}

	public static String buildCommonParams(Context context) {
		String str_deviceId = "";
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			// Unlike getDeviceId, the raw device ID is used here. A null ID is concatenated as the
			// text "null".
			str_deviceId = telephonyManager.getDeviceId();
		}

		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		Configuration conf = context.getResources().getConfiguration();

		String str_params = "device_id=" + str_deviceId + "&";
		// getSubscriberId gives null without the READ_PHONE_STATE permission, which appears in the
		// query as "null".
		str_params = str_params + "imsi=" + getSubscriberId(context) + "&";
		str_params = str_params + "device_name=" + URLEncoder.encode(android.os.Build.MODEL) + "&";
		str_params = str_params + "os_type=android&";
		str_params = str_params + "os_version=" + URLEncoder.encode(android.os.Build.VERSION.RELEASE) + "&";
		// Country and language are appended without URL encoding, while model and OS release are
		// encoded.
		str_params = str_params + "country_code=" + Locale.getDefault().getCountry() + "&";
		str_params = str_params + "language=" + Locale.getDefault().getLanguage() + "&";
		str_params = str_params + "app_id=" + AppConfig.getAppId(context) + "&";
		str_params = str_params + "app_package_name=" + context.getPackageName() + "&";
		str_params = str_params + AppConfig.IDENTIFIER_KEY + "=" + AppConfig.getChannel(context) + "&";
		str_params = str_params + "app_version=" + getAppVersion(context, 1) + "&";
		str_params = str_params + "appvc=" + getAppVersion(context, 2) + "&";
		str_params = str_params + "library_version=" + "3.4.5.w" + "&";

		str_params = str_params + "screen_density=" + dm.densityDpi + "&";
		// The mask keeps only the size bits of screenLayout.
		str_params = str_params + "screen_layout_size=" + (conf.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) + "&";
		str_params = str_params + "screen_width=" + dm.widthPixels + "&";
		str_params = str_params + "screen_height=" + dm.heightPixels + "&";

		// The last pair has no trailing '&', so callers must add their own separator before
		// appending, as ReportTask does with "&token=".
		str_params = str_params + "net=" + NetworkUtils.getNetType(context);

		return str_params;
	}

	/**
	 * Collects every third character, walking back from the last one. For "abcdefg" (length 7) the
	 * array holds (7+2)/3 = 3 chars: indexes 6, 3 and 0, giving "gda". For "abcde" it holds 2:
	 * indexes 4 and 1, giving "eb". An empty input gives "".
	 */
	static String reverseEveryThird(String params) {
		char[] chars = params.toCharArray();
		char[] cs = new char[(chars.length + 2) / 3];
		int index = 0;
		for (int i = chars.length - 1; i >= 0; i -= 3) {
			cs[index] = chars[i];
			index++;
		}
		return new String(cs);
	}

	static LinkedList getAdInfoList(Context context, String key) {
		LinkedList list = new LinkedList();
		String text = getPrefString(context, key);
		// An empty value and the literal text "[null]" both give an empty list.
		if ((!text.trim().equals("")) && (!text.trim().equals("[null]"))) {

			try {
				JSONArray jArray = new JSONArray(text);
				for (int i = 0; i < jArray.length(); i++) {

					String json = jArray.get(i).toString();
					list.add(AdInfo.parse(json));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Returns null when the permission is missing, and "" when it is granted but no subscriber ID
	 * is available.
	 */
	static String getSubscriberId(Context context) {
		String subscriberId = null;
		if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null)
				subscriberId = telephonyManager.getSubscriberId();
			if (subscriberId == null)
				subscriberId = "";
		}
		return subscriberId;
	}

	/**
	 * Values are stored as JSONObject.get returns them, so a numeric JSON value stays a Number,
	 * not a String. Unparsable JSON gives an empty map.
	 */
	static HashMap jsonToMap(String json) {
		HashMap map = new HashMap();
		try {
			JSONObject jsonObject = new JSONObject(json);
			Iterator keys = jsonObject.keys();
			while (keys.hasNext()) {
				Object key = keys.next();
				map.put(key.toString(), jsonObject.get(key.toString()));
			}
		} catch (JSONException e) {
		}
		return map;
	}

	/**
	 * Same rules as getAdInfoList: blank or "[null]" gives an empty list, and a parse error keeps
	 * the entries already read.
	 */
	static LinkedList getDownloadRecordList(Context context, String key) {
		LinkedList list = new LinkedList();
		String text = getPrefString(context, key);
		if ((!text.trim().equals("")) && (!text.trim().equals("[null]"))) {
			try {
				JSONArray jsonArray = new JSONArray(text);
				for (int i = 0; i < jsonArray.length(); i++) {
					DownloadRecord record = DownloadRecord.parse(jsonArray.get(i).toString());
					list.add(record);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * The signature is md5(params + md5(encoded secret)). The secret is the three AppConfig parts
	 * joined and passed through ByteEncoder.
	 */
	private static String buildSign(String params) {
		String sign = ByteEncoder.encode((AppConfig.SECRET_PREFIX + AppConfig.SECRET_INFIX + AppConfig.SECRET_SUFFIX).getBytes());
		sign = params + md5(sign);
		return md5(sign);
	}
}
