// Stand-in for the analytics SDK's online-parameter agent: parameters are held in memory and set by tests.
package com.umeng.onlineconfig;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;

public class OnlineConfigAgent {

	private static final OnlineConfigAgent INSTANCE = new OnlineConfigAgent();
	private static final Map<String, String> params = new HashMap<String, String>();

	public static OnlineConfigAgent getInstance() {
		return INSTANCE;
	}

	/** Sets (or, with null, removes) an online parameter. For tests. */
	public static void setConfigParam(String key, String value) {
		synchronized (params) {
			if (value == null) {
				params.remove(key);
			} else {
				params.put(key, value);
			}
		}
	}

	/** Nothing to fetch: the parameters are the ones set with setConfigParam. */
	public void updateOnlineConfig(Context context) {
	}

	/** The parameter's value, or "" when nobody set it. */
	public String getConfigParams(Context context, String key) {
		synchronized (params) {
			String value = params.get(key);
			return value == null ? "" : value;
		}
	}
}
