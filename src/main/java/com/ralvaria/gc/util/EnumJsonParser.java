/*
 * Stores an enum constant by its name() and reads it back with Enum.valueOf. Writing null adds
 * nothing; a missing key or an unknown name, such as "top" for TOP since names are case-sensitive,
 * parses to null.
 */
package com.ralvaria.gc.util;

import org.json.JSONException;
import org.json.JSONObject;

public class EnumJsonParser<T extends Enum<T>> extends JsonParser<T> {

	private Class<T> enumClass;

	public EnumJsonParser(Class<T> enumClass) {
		this.enumClass = enumClass;
	}

	@Override
	public void write(JSONObject data, String key, T value) throws JSONException {
		if (value != null) {
			data.put(key, value.name());
		}
	}

	@Override
	public T parse(JSONObject data, String key) throws JSONException {
		T result = null;
		try {
			if (data.has(key)) {
				result = Enum.valueOf(enumClass, data.getString(key));
			}
		} catch (Exception ignore) {
			// ignore
		}
		return result;
	}
}
