package com.ralvaria.gc.util;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A set stored as a JSON array. Elements of type Long, Integer and String are read back as such.
 */
public class SetJsonParser<T> extends JsonParser<Set<T>> {

	private Class<T> valueType;

	public SetJsonParser(Class<T> valueType) {
		this.valueType = valueType;
	}

	@Override
	public void write(JSONObject data, String key, Set<T> value) throws JSONException {
		// Writing null removes the key.
		JSONArray json = null;
		if (value != null) {
			json = new JSONArray();
			for (T item : value) {
				json.put(item);
			}
		}
		data.put(key, json);
	}

	@Override
	public Set<T> parse(JSONObject data, String key) throws JSONException {
		// An absent key gives null.
		Set<T> result = null;

		if (data.has(key)) {
			JSONArray json = data.getJSONArray(key);
			result = new HashSet<T>();
			for (int i = 0; i < json.length(); i++) {
				Object value;
				if (valueType.equals(Long.class)) {
					value = json.getLong(i);
				} else if (valueType.equals(Integer.class)) {
					value = json.getInt(i);
				} else if (valueType.equals(String.class)) {
					value = json.getString(i);
				} else {
					value = json.get(i);
				}
				result.add(valueType.cast(value));
			}
		}

		return result;
	}
}
