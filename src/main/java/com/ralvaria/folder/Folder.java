package com.ralvaria.folder;

import android.content.Context;

import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named, ordered list of launches. Stored as JSON with its id, name, the imported flag (only when
 * set) and its launches under "items".
 */
public class Folder {

	private long id;
	private String name;
	private boolean imported;
	private List<Launch> items;

	public Folder(long id, String name) {
		this.id = id;
		this.name = name;
		this.items = new ArrayList<Launch>();
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * The live list; changes to it change the folder.
	 */
	public List<Launch> getItems() {
		return items;
	}

	/**
	 * True for a folder that came from an ExternalFolderProvider.
	 */
	public boolean isImported() {
		return imported;
	}

	public void remove(int position) {
		items.remove(position);
	}

	public void toJson(Context context, JSONObject json) throws JSONException {
		json.put("id", id);
		if (name != null) {
			json.put("name", name);
		}
		if (imported) {
			json.put("imported", true);
		}
		JSONArray jsonItems = new JSONArray();
		for (Launch launch : items) {
			jsonItems.put(launch.toJson());
		}
		json.put("items", jsonItems);
	}

	/**
	 * Replaces every field with the stored values. A missing item list gives an empty folder.
	 */
	public void fromJson(Context context, JSONObject json) throws JSONException {
		id = json.getLong("id");
		name = json.has("name") ? json.getString("name") : null;
		imported = json.optBoolean("imported", false);
		items = new ArrayList<Launch>();
		JSONArray jsonItems = json.optJSONArray("items");
		if (jsonItems != null) {
			for (int i = 0; i < jsonItems.length(); i++) {
				Launch launch = new Launch(LaunchTypeEnum.EMPTY);
				launch.fromJson(jsonItems.getJSONObject(i));
				items.add(launch);
			}
		}
	}
}
