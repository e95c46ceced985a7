// Stand-in for the iFlytek speech SDK's parameter map: "key=value" pairs separated by commas.
package com.iflytek.param;

import java.util.HashMap;

public class ParamMap {

	private final HashMap<String, String> values = new HashMap<String, String>();

	public ParamMap() {
	}

	public ParamMap copy() {
		ParamMap copy = new ParamMap();
		copy.values.putAll(values);
		return copy;
	}

	public void putParams(String params, ParamFlags flags) {
		if (params == null) {
			return;
		}
		for (String pair : params.split(",")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				values.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
			}
		}
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		String v = values.get(key);
		if (v == null) {
			return defaultValue;
		}
		return "true".equalsIgnoreCase(v) || "1".equals(v);
	}

	public int getInt(String key, int defaultValue) {
		try {
			return Integer.parseInt(values.get(key));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
