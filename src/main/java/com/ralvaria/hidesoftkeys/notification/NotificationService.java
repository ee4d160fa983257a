/*
 * Keeps an ongoing notification with id 1 on screen while the service runs: onCreate starts it in
 * the foreground and onDestroy cancels it. getNotification builds one of two forms, chosen by the
 * "softKeysNotification" preference. One is a custom view with three buttons that start
 * HideSoftKeysSwitchService with mode 0, 1 or 2; the other is a plain titled notification. The
 * static active flag is set in onCreate and cleared in onDestroy, so updateSwitch reposts only
 * while the service is alive. A start intent carrying REMOVE_NOTIFICATION stops the service.
 */
package com.ralvaria.hidesoftkeys.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.hidesoftkeys.MainActivity;
import com.ralvaria.hidesoftkeys.R;
import com.ralvaria.slf.SLF;

public class NotificationService extends Service {
	/**
	 * Written by lifecycle callbacks and read by the static updateSwitch from any caller; volatile
	 * makes each write visible across threads.
	 */
	private static volatile boolean active = false;
	@Override
	public void onCreate() {
		boolean on = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("hideSoftKeys", false);
		Notification notification = getNotification(this, on,null);
		if (notification!=null) {
			// Id 1 is the same id that onDestroy cancels and updateSwitch reposts, so all three
			// act on one notification.
			startForeground(1, notification);
			active = true;
		}
		else active = false;
	}

	@Override
	public void onDestroy() {
		active = false;
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(1);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The intent can be null when the system recreates a sticky service, so it is checked
		// before its extra is read.
		if (intent!=null && intent.getBooleanExtra("REMOVE_NOTIFICATION", false)) {
			SLF.d("Remove notification");
			stopSelf();
			return START_NOT_STICKY;
		}
		// START_STICKY asks the system to recreate the service if it is killed. The removal path
		// above returns START_NOT_STICKY so a stopped service stays stopped.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent i) {
		return null;
	}


	@SuppressLint("NewApi")
    public static Notification getNotification(Context context, boolean on, Boolean invisibleIcon) {
    	Notification notification;

		if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("softKeysNotification", true)) {

			Intent notificationIntent = new Intent(context, MainActivity.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pi = PendingIntent.getActivity(context, 0, notificationIntent, 0);

			// API 20 (KITKAT_WATCH) and newer get notification_layout20; older versions get the
			// original layout.
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), VersionUtil.getSdk()>=Build.VERSION_CODES.KITKAT_WATCH ? R.layout.notification_layout20 : R.layout.notification_layout);

			Intent switchIntent = new Intent(context, HideSoftKeysSwitchService.class);
			switchIntent.putExtra("mode", 0);
			// PendingIntents that differ only in extras count as equal, so each button needs its
			// own request code (10, 11, 12). With a shared code, all three buttons would send the
			// same mode.
			PendingIntent switchPendingIntent = PendingIntent.getService(context, 10, switchIntent, 0);
			remoteViews.setOnClickPendingIntent(R.id.menu_im_none, switchPendingIntent);

			switchIntent = new Intent(context, HideSoftKeysSwitchService.class);
			switchIntent.putExtra("mode", 1);
			switchPendingIntent = PendingIntent.getService(context, 11, switchIntent, 0);
			remoteViews.setOnClickPendingIntent(R.id.menu_im_nav, switchPendingIntent);

			switchIntent = new Intent(context, HideSoftKeysSwitchService.class);
			switchIntent.putExtra("mode", 2);
			switchPendingIntent = PendingIntent.getService(context, 12, switchIntent, 0);
			remoteViews.setOnClickPendingIntent(R.id.menu_im_full, switchPendingIntent);

			Notification.Builder notificationBuilder = new Notification.Builder(context)
					.setContentIntent(pi)
					.setContent(remoteViews)
					.setOngoing(true);

			if(VersionUtil.isLollipop())
				notificationBuilder.setPriority(Notification.PRIORITY_MIN);

			// A null invisibleIcon means the caller has no override, so the stored preference
			// decides which icon is used.
			if (invisibleIcon==null) invisibleIcon = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("softKeysNotificationInvisible", false);
			if (invisibleIcon)
				notificationBuilder.setSmallIcon(R.drawable.ic_launcher_trans);
			else
				notificationBuilder.setSmallIcon(R.drawable.ic_launcher_white);

			notification = notificationBuilder.getNotification();
			// A when of 0 keeps the notification from carrying a time of posting.
			notification.when = 0;


		}
		else {

			Intent notificationIntent = new Intent(context, MainActivity.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pi = PendingIntent.getActivity(context, 0, notificationIntent, 0);

			Notification.Builder notificationBuilder = new Notification.Builder(context)
					.setContentTitle(context.getText(R.string.notification_text))
					.setSmallIcon(R.drawable.ic_launcher_white)
					.setOngoing(true)
					.setContentIntent(pi);
			notification = notificationBuilder.getNotification();
		}

		return notification;
	}

	public static void updateSwitch(Context context, final boolean on) {
		// When the service is not running, nothing is posted, so an update cannot bring back a
		// notification that onDestroy cancelled.
		if (active) {
			Notification notification = getNotification(context, on, null);
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (notification != null) {
				SLF.d("updateSwitch: 1");
				nm.notify(1, notification);
			} else {
				SLF.d("updateSwitch: 0");
				nm.cancel(1);
			}
		}
	}

	public static void updateIcon(Context context, boolean invisibleIcon) {
	}
}
