package com.ralvaria.gc.util;

import android.content.Intent;

/**
 * Takes the activity results whose request code is its own id.
 */
public interface ActivityResultReceiver {
	public int getActivityResultId();

	public void onActivityResult(int requestCode, int resultCode, Intent data);
}
