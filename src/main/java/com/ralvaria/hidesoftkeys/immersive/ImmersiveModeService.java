/*
 * Keeps the navigation bar hidden by placing a zero-size overlay window and applying immersive
 * system UI flags to it; the status bar is hidden too when the navigation_mode preference is
 * IMMERSIVE_FULL. Keys delivered to the overlay are consumed and replayed: the overlay is hidden,
 * the key is sent again after a short delay through ProcessUtil.execKeyEvent on a background
 * thread, and then the overlay is shown and the flags reapplied. onDestroy removes the window.
 */
package com.ralvaria.hidesoftkeys.immersive;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ralvaria.hidesoftkeys.R;
import com.ralvaria.hidesoftkeys.util.ProcessUtil;

public class ImmersiveModeService extends Service {

    private ImageView overlayView;
    /**
     * Time of the last accepted key in milliseconds; it starts at 0, so the first key is never
     * dropped.
     */
    private long lastKeyTimestamp;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started again while running: the overlay stays the one window, its flags applied again.
        if (overlayView != null) {
            overlayView.setSystemUiVisibility(getImmersiveFlag());
            return START_STICKY;
        }

        overlayView = new ImageView(this);
        overlayView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // ignore keys arriving less than a second after the last one
                if (System.currentTimeMillis() - lastKeyTimestamp < 1000)
                    return true;
                // Only accepted keys update the timestamp, so presses at 0, 600 and 1200 ms replay
                // the first and the third.
                lastKeyTimestamp = System.currentTimeMillis();

                if (overlayView != null) overlayView.setVisibility(View.INVISIBLE);

                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        // The key is replayed after a 500 ms pause while the overlay is still
                        // invisible; an interrupt only cuts the pause short.
                        try {Thread.sleep(500);}catch(InterruptedException e){}
                        ProcessUtil.execKeyEvent(ImmersiveModeService.this, keyCode, true);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        // Null here means onDestroy ran during the delay, so the removed overlay
                        // is left alone.
                        if (overlayView != null) {
                            overlayView.setVisibility(View.VISIBLE);
                            overlayView.setSystemUiVisibility(getImmersiveFlag());
                        }
                    }

                }.execute();

                return true;
            }
        });

        overlayView.setImageResource(R.drawable.ic_action_back);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // With zero width and height the window draws nothing and only carries the visibility
        // flags set on its view.
        params.width = 0;
        params.height = 0;
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        params.flags = WindowManager.LayoutParams.FLAG_SPLIT_TOUCH
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_SECURE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        boolean keyboardSupport = true;
        if (keyboardSupport) {
            params.flags = params.flags |  WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        }
        params.alpha = -3f;
        params.gravity = Gravity.TOP  | Gravity.RIGHT;

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.addView(overlayView, params);

        overlayView.setSystemUiVisibility(getImmersiveFlag());


        // START_STICKY asks the system to recreate the service after it is killed, which rebuilds
        // the overlay through this path.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (overlayView != null) {
            try {
                ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(overlayView);
            } finally {
                // Cleared in finally, so even a failing removeView leaves the service ready to
                // build a new overlay on its next start.
                overlayView = null;
            }
        }
    }

    @TargetApi(android.os.Build.VERSION_CODES.KITKAT)
    private int getImmersiveFlag(){
        int flag = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        // Any other value, including the empty default when the preference is unset, keeps the
        // status bar visible.
        boolean isFullScreen = (PreferenceManager.getDefaultSharedPreferences(this).getString("navigation_mode","").equals("IMMERSIVE_FULL"));
        if (isFullScreen)
            flag |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        return flag;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
