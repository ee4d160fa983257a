package com.ralvaria.gc.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes and reads one typed value under a key of a JSON object.
 */
public abstract class JsonParser<T> {

	public abstract void write(JSONObject data, String key, T value) throws JSONException;

	public abstract T parse(JSONObject data, String key) throws JSONException;
}
