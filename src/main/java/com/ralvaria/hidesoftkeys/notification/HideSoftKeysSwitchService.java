package com.ralvaria.hidesoftkeys.notification;

import android.app.IntentService;
import android.content.Intent;

import com.ralvaria.hidesoftkeys.util.NavBarUtils;

public class HideSoftKeysSwitchService extends IntentService {
	public HideSoftKeysSwitchService() {
		super("HideSoftKeysSwitchService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// Closes the notification shade and other system dialogs so the tap on a notification
		// button takes effect without leaving the shade open.
		Intent closeDialogs = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		sendBroadcast(closeDialogs);

		// A missing extra reads as 0. Modes 1 and 2 hide the bar, and only mode 2 also sets
		// hideStatus.
		int mode = intent.getIntExtra("mode", 0);

		boolean hide = mode > 0;
		boolean hideStatus = mode==2;
		NavBarUtils.hideNavigationBar(this, hide, hideStatus, true);
	}
}
