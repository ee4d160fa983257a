package com.ralvaria.gc.launch;

import android.app.DialogFragment;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

/**
 * Contract for adapters placed in AddLaunchDialogFragment's list. The dialog forwards item clicks and back
 * presses to the current adapter through unchecked casts.
 */
public interface ClickableAdapter {
	public void onItemClick(AdapterView<?> parent, View view, int position, long id);

	public void onBack(DialogFragment dialog, AdapterManager manager);

	public CharSequence getTitle(Context context);
}
