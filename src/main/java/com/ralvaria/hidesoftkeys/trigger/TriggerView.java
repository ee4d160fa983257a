package com.ralvaria.hidesoftkeys.trigger;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.ralvaria.hidesoftkeys.MainActivity;
import com.ralvaria.hidesoftkeys.TriggerFragment;
import com.ralvaria.hidesoftkeys.bar.QuickBarView;

/**
 * The thin overlay strip that opens the quick bar. It lies along the bottom edge, or along the
 * right edge when the bar is in side mode. Its length (quick_bar_trigger_width, % of the edge),
 * place along the edge (quick_bar_trigger_position, %) and thickness
 * (quick_bar_trigger_sensitivity, dp) come from the trigger settings.
 */
public class TriggerView extends View {

    private static final int DEFAULT_WIDTH = 100;
    private static final int DEFAULT_POSITION = 50;
    private static final int DEFAULT_SENSITIVITY = 10;

    private boolean attached;
    private QuickBarView bar;

    public TriggerView(Context context) {
        super(context);
        bar = new QuickBarView(context, this);
    }

    public QuickBarView getBar() {
        return bar;
    }

    public boolean isAttached() {
        return attached;
    }

    public void show(Context context) {
        if (!attached) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.addView(this, createLayoutParams(context));
            attached = true;
        }
    }

    public void hide(Context context) {
        if (attached) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.removeView(this);
            attached = false;
        }
    }

    /**
     * A shown trigger is laid out again with the current settings; either way it is redrawn.
     */
    public void redraw(Context context) {
        if (attached) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.updateViewLayout(this, createLayoutParams(context));
        }
        invalidate();
    }

    /**
     * Side mode follows the orientation, so a rotation moves the strip to the other edge.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        redraw(getContext());
    }

    private WindowManager.LayoutParams createLayoutParams(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int width = prefs.getInt("quick_bar_trigger_width", DEFAULT_WIDTH);
        int position = prefs.getInt("quick_bar_trigger_position", DEFAULT_POSITION);
        int sensitivity = prefs.getInt("quick_bar_trigger_sensitivity", DEFAULT_SENSITIVITY);
        // High priority puts the strip above the other overlay windows.
        int type = prefs.getBoolean("trigger_high_priority", false) ? WindowManager.LayoutParams.TYPE_SYSTEM_ERROR
                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        int thickness = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sensitivity, dm);

        // The position is the share of the free edge left of (or above) the strip: 0 puts it at
        // the start of the edge, 50 in the middle, 100 at the end.
        if (bar.isSideMode()) {
            int length = dm.heightPixels * width / 100;
            params.gravity = Gravity.RIGHT | Gravity.TOP;
            params.width = thickness;
            params.height = length;
            params.y = (dm.heightPixels - length) * position / 100;
        } else {
            int length = dm.widthPixels * width / 100;
            params.gravity = Gravity.BOTTOM | Gravity.LEFT;
            params.width = length;
            params.height = thickness;
            params.x = (dm.widthPixels - length) * position / 100;
        }
        return params;
    }

    /**
     * COLOR draws the strip in trigger_color at all times; INVISIBLE only while the app's screen or
     * the sensitivity slider is in use, so the user sees where it is.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        boolean colored = "COLOR".equals(prefs.getString("trigger_theme", "INVISIBLE"));
        if (colored || MainActivity.isVisible() || TriggerFragment.isChangingSensitivity()) {
            canvas.drawColor(prefs.getInt("trigger_color", Color.RED));
        }
    }

    /**
     * TOUCH opens the bar on touch down, SWIPE when the finger leaves the strip. Once the bar is
     * open, the rest of the gesture goes to the bar, so it can end on one of its buttons.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bar.isVisible()) {
            bar.handleTouch(this, event, true);
        } else if ("SWIPE".equals(PreferenceManager.getDefaultSharedPreferences(getContext()).getString("trigger_mode", "TOUCH"))) {
            if (event.getAction() == MotionEvent.ACTION_MOVE && !isInside(event)) {
                bar.show(getContext());
            }
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            bar.show(getContext());
        }
        return true;
    }

    private boolean isInside(MotionEvent event) {
        return event.getX() >= 0 && event.getX() < getWidth() && event.getY() >= 0 && event.getY() < getHeight();
    }
}
