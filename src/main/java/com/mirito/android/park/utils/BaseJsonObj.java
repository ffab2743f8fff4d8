/*
 * Wraps the JSONObject from org.json so that its typed getters never throw on a missing key or a
 * wrong type. Each override calls the parent getter inside a try block and, on any exception,
 * returns a fixed default instead. Callers therefore cannot tell an absent field from one that
 * holds the default value.
 */
package com.mirito.android.park.utils;

import com.mirito.android.park.Constant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseJsonObj extends JSONObject {

	public static String LOG_TAG = "JsonObject";

	public BaseJsonObj(String json) throws JSONException {
		super(json);
	}

	/**
	 * Re-parses the other object's toString() output, so obj must not be null.
	 */
	public BaseJsonObj(JSONObject obj) throws JSONException {
		super(obj.toString());
	}

	@Override
	public String getString(String name) throws JSONException {
		// This default is returned when the parent getter fails; stack traces print only when
		// Constant.DEBUG is set.
		String ret = "";
		try {
			ret = super.getString(name);
		} catch (Exception e) {
			if (Constant.DEBUG)
				e.printStackTrace();
		}
		return ret;
	}

	@Override
	public boolean getBoolean(String name) throws JSONException {

		boolean ret = false;
		try {
			ret = super.getBoolean(name);
		} catch (Exception e) {
			if (Constant.DEBUG)
				e.printStackTrace();
		}
		return ret;
	}

	@Override
	public double getDouble(String name) throws JSONException {
		double ret = 0;
		try {
			ret = super.getDouble(name);
		} catch (Exception e) {

			if (Constant.DEBUG)
				e.printStackTrace();
		}
		return ret;
	}

	@Override
	public int getInt(String name) throws JSONException {
		int ret = 0;
		try {
			ret = super.getInt(name);
		} catch (Exception e) {

			if (Constant.DEBUG)
				e.printStackTrace();
		}
		return ret;
	}

	@Override
	public JSONArray getJSONArray(String name) throws JSONException {
		// Falls back to a new empty array, so callers can iterate without a null check;
		// getJSONObject does the same with an empty object.
		JSONArray ret = new JSONArray();
		try {
			ret = super.getJSONArray(name);
		} catch (Exception e) {

			if (Constant.DEBUG)
				e.printStackTrace();
		}
		return ret;
	}

	@Override
	public JSONObject getJSONObject(String name) throws JSONException {
		JSONObject ret = new JSONObject();
		try {
			ret = super.getJSONObject(name);
		} catch (Exception e) {

			if (Constant.DEBUG)
				e.printStackTrace();
		}
		return ret;
	}

	@Override
	public long getLong(String name) throws JSONException {

		long ret = 0;
		try {
			ret = super.getLong(name);
		} catch (Exception e) {
			if (Constant.DEBUG)
				e.printStackTrace();
		}

		return ret;
	}

}
