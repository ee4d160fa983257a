package com.ralvaria.hidesoftkeys.bar;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.List;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Test support for the quick bar: the overlay windows, a draw pass, and touches aimed at bar buttons. */
public final class BarTestSupport {

    private BarTestSupport() {
    }

    public static List<View> windows(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /** Draws the bar, which places its buttons (QuickBarView.dispatchDraw). */
    public static void draw(QuickBarView bar) {
        shadowOf(Looper.getMainLooper()).idle();
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Sends one event to the view with a pointer on each target's centre (none: at 0,0), then idles. */
    public static void touch(View to, int action, View... targets) {
        int n = Math.max(1, targets.length);
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        int[] origin = new int[2];
        int[] at = new int[2];
        to.getLocationOnScreen(origin);
        for (int i = 0; i < n; i++) {
            View target = targets.length > 0 ? targets[i] : null;
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            if (target != null) {
                target.getLocationOnScreen(at);
                coords[i].x = at[0] - origin[0] + target.getWidth() / 2f;
                coords[i].y = at[1] - origin[1] + target.getHeight() / 2f;
            }
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        to.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
