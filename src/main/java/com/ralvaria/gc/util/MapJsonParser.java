/*
 * Stores a String-keyed map as a nested JSON object, one member per map key. Only Launch values
 * take part: write stores each non-null Launch through toJson() and skips other values, and parse
 * builds Launch objects only when the value type is Launch.class. A missing key parses to null,
 * while a present key yields a map, possibly empty.
 */
package com.ralvaria.gc.util;

import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapJsonParser<T> extends JsonParser<Map<String, T>> {

	private Class<T> valueType;

	public MapJsonParser(Class<T> valueType) {
		this.valueType = valueType;
	}

	@Override
	public void write(JSONObject data, String key, Map<String, T> value) throws JSONException {
		JSONObject json = new JSONObject();

		for (Entry<String, T> entry : value.entrySet()) {
			if (entry.getValue() != null) {
				if (entry.getValue() instanceof Launch) {
					Launch launch = (Launch) entry.getValue();
					json.put(entry.getKey(), launch.toJson());
				}
			}
		}

		// The nested object is written even when nothing was added, so an empty map is stored as
		// {}.
		data.put(key, json);
	}

	@Override
	public Map<String, T> parse(JSONObject data, String key) throws JSONException {
		Map<String, T> result = null;

		if (data.has(key)) {
			JSONObject json = data.getJSONObject(key);
			result = new HashMap<String, T>();

			// names() is null for an empty object; the map then stays empty rather than null.
			JSONArray array = json.names();
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					String currentKey = array.getString(i);

					if (valueType.equals(Launch.class)) {
						// Each value starts as an EMPTY Launch and is filled from its stored
						// object.
						Launch value = new Launch(LaunchTypeEnum.EMPTY);
						value.fromJson(json.getJSONObject(currentKey));
						@SuppressWarnings("unchecked")
						T castValue = (T) value;
						result.put(currentKey, castValue);
					}
				}
			}
		}

		return result;
	}
}
