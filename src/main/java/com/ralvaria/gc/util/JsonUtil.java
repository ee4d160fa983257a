/*
 * Static readers that return the value stored under a key, or the caller's default when the key is
 * missing. A JSONException, such as a string where an int was expected, is logged and also yields
 * the default. The enum readers take their enum type from the default values passed in.
 */
package com.ralvaria.gc.util;

import com.ralvaria.slf.SLF;

import java.lang.reflect.Array;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	public static boolean parse(JSONObject data, String key, boolean defaultValue) {
		boolean result = defaultValue;
		try {
			if (data.has(key)) {
				result = data.getBoolean(key);
			}
		} catch (JSONException e) {
			SLF.e("Parsing key: " + key, e);
		}
		return result;
	}

	public static String parse(JSONObject data, String key, String defaultValue) {
		String result = defaultValue;
		try {
			if (data.has(key)) {
				result = data.getString(key);
			}
		} catch (JSONException e) {
			SLF.e("Parsing key: " + key, e);
		}
		return result;
	}

	public static int parse(JSONObject data, String key, int defaultValue) {
		int result = defaultValue;
		try {
			if (data.has(key)) {
				result = data.getInt(key);
			}
		} catch (JSONException e) {
			SLF.e("Parsing key: " + key, e);
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	public static <T extends Enum<T>> T parse(JSONObject data, String key, T defaultValue) {
		T result = defaultValue;
		try {
			if (data.has(key)) {
				// The enum class comes from defaultValue, so it must be non-null; the stored
				// string must match a constant name exactly.
				result = (T) Enum.valueOf(defaultValue.getClass(), data.getString(key));
			}
		} catch (JSONException e) {
			SLF.e("Parsing key: " + key, e);
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	public static <T extends Enum<T>> T[] parseArray(JSONObject data, String key, T... defaultValue) {
		T[] result = defaultValue;
		try {
			if (data.has(key)) {
				JSONArray jsonArray = data.getJSONArray(key);

				Class<T> enumClass = (Class<T>) defaultValue.getClass().getComponentType();
				// The stored array replaces the defaults entirely and has the JSON length, e.g.
				// ["A","B"] gives two elements however many defaults were passed.
				result = (T[]) Array.newInstance(enumClass, jsonArray.length());

				for (int i = 0; i < jsonArray.length(); i++) {
					result[i] = Enum.valueOf(enumClass, jsonArray.getString(i));
				}
			}
		} catch (JSONException e) {
			SLF.e("Parsing key: " + key, e);
		}

		return result;
	}

	/**
	 * Returns null for null input; otherwise a set of the array's strings with duplicates merged,
	 * e.g. ["a","a","b"] gives {a, b}. Invalid JSON yields an empty set, or the strings read
	 * before the failure.
	 */
	public static Set<String> parseSet(String jsonArrayStr) {
		Set<String> result = null;

		if (jsonArrayStr != null) {
			result = new HashSet<String>();

			try {
				JSONArray json = new JSONArray(jsonArrayStr);
				for (int i = 0; i < json.length(); i++) {
					result.add(json.getString(i));
				}
			} catch (Exception ignore) {
				// invalid value
			}
		}

		return result;
	}
}
