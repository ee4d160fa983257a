package com.ralvaria.hidesoftkeys.trigger;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.hidesoftkeys.util.NavBarUtils;

/**
 * Keeps the quick bar's trigger on screen while it runs. The one TriggerView is static, so the
 * settings screens can redraw it whether or not the service runs.
 */
public class NavBarService extends Service {

    private static TriggerView trigger;

    /**
     * Null until a trigger has been created by the service or by redraw.
     */
    public static TriggerView getTrigger() {
        return trigger;
    }

    private static TriggerView createTrigger(Context context) {
        if (trigger == null) {
            // The application context, so the static views hold no activity.
            trigger = new TriggerView(context.getApplicationContext());
        }
        return trigger;
    }

    /**
     * Creates the trigger if there is none yet, without showing it; a shown one is laid out again
     * with the current settings.
     */
    public static void redraw(Context context) {
        if (trigger == null) {
            createTrigger(context);
        } else {
            trigger.redraw(context);
        }
    }

    /**
     * Reloads the bar's button images (items, theme, colours).
     */
    public static void redrawImages(Context context) {
        if (trigger != null) {
            trigger.getBar().initButtons(context);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        createTrigger(this).show(this);
        if (VersionUtil.useImmersiveMode(this)) {
            NavBarUtils.immersiveMode(this, true);
        }
    }

    /**
     * The extra SHOW_BAR opens the bar at once.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getBooleanExtra("SHOW_BAR", false)) {
            trigger.getBar().show(trigger.getContext());
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        trigger.getBar().hide(this);
        trigger.hide(this);
        NavBarUtils.immersiveMode(this, false);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
