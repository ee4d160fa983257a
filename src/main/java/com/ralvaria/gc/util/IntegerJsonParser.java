/*
 * Stores an Integer under a JSON key; parse gives null when the key is absent and throws
 * JSONException when the value cannot be read as an int.
 */
package com.ralvaria.gc.util;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegerJsonParser extends JsonParser<Integer> {

	@Override
	public void write(JSONObject data, String key, Integer value) throws JSONException {
		data.put(key, value);
	}

	@Override
	public Integer parse(JSONObject data, String key) throws JSONException {
		return data.has(key) ? Integer.valueOf(data.getInt(key)) : null;
	}
}
