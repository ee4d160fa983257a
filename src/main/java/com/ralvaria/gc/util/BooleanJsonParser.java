/*
 * Stores a Boolean under a JSON key; parse gives null when the key is absent and throws
 * JSONException when the value cannot be read as a boolean.
 */
package com.ralvaria.gc.util;

import org.json.JSONException;
import org.json.JSONObject;

public class BooleanJsonParser extends JsonParser<Boolean> {

	@Override
	public void write(JSONObject data, String key, Boolean value) throws JSONException {
		data.put(key, value);
	}

	@Override
	public Boolean parse(JSONObject data, String key) throws JSONException {
		return data.has(key) ? Boolean.valueOf(data.getBoolean(key)) : null;
	}
}
