/*
 * Keeps one static, process-wide list of folders and persists it as a JSON array under the
 * "folders" key of the "folders" preferences. getFolders loads that list on first use. On every
 * call it then merges folders from an optional external provider: matching ids are replaced, new
 * ones appended, and stale imported ones dropped. Mutators change the shared list in place. add
 * and remove save at once, but the swap methods leave saving to the caller.
 */
package com.ralvaria.folder;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvaria.gc.launch.Launch;
import com.ralvaria.slf.SLF;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FolderManager {

	/**
	 * Null until the first getFolders or init. swapItems and add need it loaded.
	 */
	private static List<Folder> folders;
	/**
	 * When null, the import step is skipped and only stored folders are used.
	 */
	private static ExternalFolderProvider provider;

	public static void init(Context context) {
		getFolders(context);
	}

	public static void setProvider(ExternalFolderProvider provider) {
		FolderManager.provider = provider;
	}

	public static List<Folder> getFolders(Context context) {
		if (folders == null) {
			load(context);
		}
		// Runs on every call, not only after loading, so provider changes show up on each access.
		importFolders(context);
		return folders;
	}

	public static void swapItems(int pos1, int pos2) {
		Folder f1 = folders.get(pos1);
		Folder f2 = folders.get(pos2);
		SLF.d("swap " + pos1 + " " + pos2);
		folders.set(pos1, f2);
		folders.set(pos2, f1);
	}

	public static Folder add(Context context, String folderName) {
		// The current time in milliseconds serves as the new folder's id.
		long id = System.currentTimeMillis();
		return add(context, id, folderName);
	}

	public static Folder add(Context context, long id, String folderName) {
		Folder folder = new Folder(id, folderName);
		folders.add(folder);
		save(context);
		return folder;
	}

	public static void swapFolderItems(Folder folder, int pos1, int pos2) {
		List<Launch> items = folder.getItems();
		Launch l1 = items.get(pos1);
		Launch l2 = items.get(pos2);
		SLF.d("swap " + pos1 + " " + pos2);
		items.set(pos1, l2);
		items.set(pos2, l1);
	}

	/**
	 * An invalid position is logged and swallowed, and nothing is saved in that case.
	 */
	public static void remove(Context context, int position) {
		try {
			folders.remove(position);
			save(context);
		}
		catch (Exception ex) {
			SLF.e("FolderManager.remove", ex);
		}
	}

	public static void save(Context context) {
		SharedPreferences preferences =
				context.getSharedPreferences("folders", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();

		// The whole list is rewritten each time, so the stored order matches the in-memory order.
		JSONArray jsonFolders = new JSONArray();
		for (int i = 0; i < folders.size(); i++) {
			JSONObject json = new JSONObject();
			Folder folder = folders.get(i);
			try {
				folder.toJson(context, json);
			}
			catch (JSONException ex) {
				SLF.e("save folder", ex);
			}
			jsonFolders.put(json);
		}
		editor.putString("folders", jsonFolders.toString());
		// commit writes synchronously, before returning.
		editor.commit();
	}

	private static void load(Context context) {
		SharedPreferences preferences =
				context.getSharedPreferences("folders", Context.MODE_PRIVATE);
		folders = new ArrayList<Folder>();

		// With no stored string, folders stays as an empty list.
		String folderStr = preferences.getString("folders", null);
		if (folderStr != null) {
			try {
				JSONArray jsonFolders = new JSONArray(folderStr);
				for (int i = 0; i < jsonFolders.length(); i++) {
					// Placeholder values, which fromJson overwrites from the stored object.
					Folder folder = new Folder(0, null);
					folder.fromJson(context, jsonFolders.getJSONObject(i));
					folders.add(folder);
				}
			}
			catch (JSONException ex) {
				// A parse error stops loading at that entry, and folders read before it are kept.
				SLF.e("load folder", ex);
			}
		}
	}

	private static void importFolders(Context context) {
		if (provider != null) {
			List<Folder> importedFolders = provider.getFolders(context);
			// Replace folders having the same id as an imported one, append the others
			for (Folder imported : importedFolders) {
				boolean newFolder = true;
				for (int i = 0; i < folders.size(); i++) {
					Folder old = folders.get(i);
					if (old.getId() == imported.getId()) {
						folders.set(i, imported);
						newFolder = false;
						break;
					}
				}
				if (newFolder) {
					folders.add(imported);
				}
			}
			// Remove all imported folders that are not contained in importedFolders
			Iterator<Folder> it = folders.iterator();
			// Iterator removal avoids a ConcurrentModificationException while dropping entries.
			while (it.hasNext()) {
				Folder folder = it.next();
				if (folder.isImported()) {
					if (!contains(importedFolders, folder.getId())) {
						it.remove();
					}
				}
			}
		}
	}

	/**
	 * Linear scan by id, which is false for an empty list.
	 */
	private static boolean contains(List<Folder> folders, long id) {
		boolean r = false;
		for (Folder f : folders) {
			if (f.getId() == id) {
				r = true;
				break;
			}
		}
		return r;
	}

	/**
	 * Returns null when no folder has the id. Each lookup also re-runs the import through
	 * getFolders.
	 */
	public static Folder getFolder(Context context, long folderId) {
		Folder folder = null;
		for (Folder f : FolderManager.getFolders(context)) {
			if (f.getId() == folderId) {
				folder = f;
				break;
			}
		}
		return folder;
	}
}
