/*
 * Acts as a go-between that runs a shortcut intent for result and passes the answer on.
 * createShortcut stores the receiver and intent in static fields and starts this activity.
 * onResume launches the stored intent, and onActivityResult forwards a matching result, clears the
 * intent and finishes. The static fields allow only one pending request; a second createShortcut
 * call overwrites the first.
 */
package com.ralvaria.hidesoftkeys.launchpad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.ralvaria.hidesoftkeys.R;

public class CreateShortcutActivity extends Activity {
	public static interface ResultReceiver {

		public void onActivityResult(int requestCode, int resultCode, Intent data);
		
	}
	
	static final String TAG = "GestureControl";

	private static ResultReceiver resultReceiver;
	private static Intent shortcutIntent;

	@Override
	public void onCreate(Bundle savedInstanceState){
		this.setContentView(R.layout.abc_action_mode_close_item_material);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                		WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, 
                PixelFormat.TRANSLUCENT);
		Window w = getWindow();
		// Only the flags of params reach the window; its size, type and format are not applied.
		w.setFlags(params.flags, params.flags);
		super.onCreate(savedInstanceState);
	}
		
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	public static void createShortcut(Context context, ResultReceiver resultReceiver, Intent shortcutIntent) {
		CreateShortcutActivity.resultReceiver = resultReceiver;
		CreateShortcutActivity.shortcutIntent = shortcutIntent;
		Intent intent = new Intent(context, CreateShortcutActivity.class);
		context.startActivity(intent);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Launches the picker on each resume while an intent is pending.
		if (shortcutIntent != null) {
			startActivityForResult(shortcutIntent, OnResultEnum.CREATE_SHORTCUT.ordinal());
		}
	}

	@Override
	protected void onActivityResult(final int requestCode,
	        final int resultCode, final Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    // check request ID, check data and receiver not null
		if (requestCode == OnResultEnum.CREATE_SHORTCUT.ordinal() && data != null && resultReceiver != null) {
			// resultCode goes through unchanged, so the receiver decides what a cancel means.
			resultReceiver.onActivityResult(requestCode, resultCode, data);
	    }
		// Runs before onResume: the picker is not started again, and this activity closes.
		shortcutIntent = null;
		finish();
	}

}
