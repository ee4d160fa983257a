/*
 * Shows the launchpad on each start command, creating its view only once and keeping it in a
 * static field so later starts reuse it. The service offers no binding.
 */
package com.ralvaria.gc.launchpad;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ralvaria.gc.launch.LaunchPropertiesListener;

public class LaunchpadService extends Service {

    private static MainLaunchpadView launchpad;
    private static LaunchPropertiesListener launchPropertiesListener;

    @Override
    public IBinder onBind(Intent i) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (launchpad == null) {
            launchpad = new MainLaunchpadView(this);
        }
        // The listener set through the static setter takes effect only here, so it must be set
        // before the start that should use it.
        launchpad.setLaunchPropertiesListener(launchPropertiesListener);
        launchpad.show(this);
        return START_NOT_STICKY;
    }

    public static void setLaunchPropertiesListener(LaunchPropertiesListener launchPropertiesListener) {
        LaunchpadService.launchPropertiesListener = launchPropertiesListener;
    }
}
