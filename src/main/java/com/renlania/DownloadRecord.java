/*
 * Keeps a download's saved state as a string map parsed from JSON and written back as JSON through
 * toString, matching what getDownloadRecordList reads. The public threadIndex and position fields
 * are separate from the map: they are not serialized, and getPosition reads the map's "position"
 * key, not the field.
 */
package com.renlania;

import java.util.HashMap;

public class DownloadRecord {

	private HashMap data = new HashMap();
	public int threadIndex;
	public int position;

	static DownloadRecord parse(String json) {
		DownloadRecord record = new DownloadRecord();
		record.data = CommonUtils.jsonToMap(json);
		return record;
	}

	String getPack() {
		return (String) this.data.get("pack");
	}

	/**
	 * A missing or non-numeric "position" gives 0.
	 */
	int getPosition() {
		int i = 0;
		String str = (String) this.data.get("position");
		if (str != null) {
			try {
				i = Integer.parseInt(str);
			} catch (NumberFormatException e) {
				i = 0;
			}
		}
		return i;
	}

	void put(String key, String value) {
		if (value == null) {
			value = "";
		}
		this.data.put(key, value);
	}

	public String toString() {
		return CommonUtils.mapToJson(this.data);
	}
}
