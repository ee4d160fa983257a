package com.ralvaria.folder;

import android.content.Context;

import java.util.List;

/**
 * Source of folders kept by another application. FolderManager merges them in by id and drops
 * imported folders the provider no longer lists.
 */
public interface ExternalFolderProvider {

	List<Folder> getFolders(Context context);
}
