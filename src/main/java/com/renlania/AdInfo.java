/*
 * Holds one ad's attributes as a string-keyed map filled from a JSON object, exposes typed getters
 * over fixed keys, and writes the same map back to JSON through toString, so an AdInfo read by
 * CommonUtils.getAdInfoList can be put back into a JSON array. The count, state, timestamp, index
 * and level fields live outside the map, so they are never written out by toString and reset after
 * a reparse.
 */
package com.renlania;

import java.util.HashMap;

final class AdInfo {

	/**
	 * Every getter reads this map. Values come from JSONObject.get in jsonToMap or from put.
	 */
	private HashMap data = new HashMap();
	int count = 0;
	AdState state;
	long timestamp = 0L;
	int index;
	int level = 0;

	static AdInfo parse(String json) {
		AdInfo adInfo = new AdInfo();
		adInfo.data = CommonUtils.jsonToMap(json);
		return adInfo;
	}

	String getAdId() {
		return (String) this.data.get("ad_id");
	}

	/**
	 * A null value is stored as an empty string, so a put key always has a non-null value and is
	 * written as "" in toString.
	 */
	void put(String key, String value) {
		if (value == null) {
			value = "";
		}
		this.data.put(key, value);
	}

	String getPackName() {
		return (String) this.data.get("pack_name");
	}

	String getAdName() {
		return (String) this.data.get("ad_name");
	}

	String getAdUrl() {
		return (String) this.data.get("ad_url");
	}

	String getAdCurrentUrl() {
		return (String) this.data.get("ad_current_url");
	}

	String getAdDown() {
		return (String) this.data.get("ad_down");
	}

	String getAdInstallNotice() {
		return (String) this.data.get("ad_install_notice");
	}

	String getAdEfficacyUseType() {
		return (String) this.data.get("ad_efficacy_use_type");
	}

	String getAdShortcut() {
		return (String) this.data.get("ad_shortcut");
	}

	String getAdOpenTime() {
		return (String) this.data.get("ad_opentime");
	}

	String getNumber() {
		return (String) this.data.get("number");
	}

	String getMoney() {
		return (String) this.data.get("money");
	}

	public String toString() {
		return CommonUtils.mapToJson(this.data);
	}

	String getDownOk() {
		return (String) this.data.get("down_ok");
	}

	String getShowStatus() {
		return (String) this.data.get("show_status");
	}

	/**
	 * A missing key or non-numeric text both give 0 here, for example "abc" gives 0.
	 */
	int getAdActiveTime() {
		int i = 0;
		String str = (String) this.data.get("ad_active_time");
		if (str != null) {
			try {
				i = Integer.parseInt(str);
			} catch (NumberFormatException e) {
				i = 0;
			}
		}
		return i;
	}

	/**
	 * Unlike getAdActiveTime, this and the other int getters below throw NumberFormatException
	 * when the key is missing or its text is not an integer.
	 */
	int getTaskType() {
		return Integer.parseInt((String) this.data.get("task_type"));
	}

	int getParam() {
		return Integer.parseInt((String) this.data.get("param"));
	}

	int getAdStartTime() {
		return Integer.parseInt((String) this.data.get("ad_starttime"));
	}

	String getTaskId() {
		return (String) this.data.get("task_id");
	}

	int getDateDiff() {
		return Integer.parseInt((String) this.data.get("date_diff"));
	}

	String getAbroadAdUrl() {
		return (String) this.data.get("abroadad_url");
	}

	String getAivson() {
		return (String) this.data.get("aivson");
	}
}
