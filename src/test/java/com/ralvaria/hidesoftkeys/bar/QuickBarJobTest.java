package com.ralvaria.hidesoftkeys.bar;

import static com.ralvaria.hidesoftkeys.bar.BarTestSupport.draw;
import static com.ralvaria.hidesoftkeys.bar.BarTestSupport.touch;
import static com.ralvaria.hidesoftkeys.bar.BarTestSupport.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.ralvaria.hidesoftkeys.R;
import com.ralvaria.hidesoftkeys.TestDevice;
import com.ralvaria.hidesoftkeys.trigger.NavBarService;
import com.ralvaria.hidesoftkeys.trigger.TriggerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Job 5: NavBarService's trigger opens the quick bar, whose buttons reach the root helper. */
@RunWith(RobolectricTestRunner.class)
public class QuickBarJobTest {

    @Test
    public void triggerOpensBarWhoseButtonsReachTheRootHelper() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestDevice.reset();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("quick_bar_trigger_width", 50)
                .putInt("quick_bar_trigger_position", 100).putInt("quick_bar_trigger_sensitivity", 20).commit();
        TestDevice.rootAndSetup(app);

        ServiceController<NavBarService> service = Robolectric.buildService(NavBarService.class).create();
        TriggerView trigger = NavBarService.getTrigger();
        assertTrue(windows(app).contains(trigger));
        // half the bottom edge, at its right end, 20 dp thick
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) trigger.getLayoutParams();
        assertEquals(Gravity.BOTTOM | Gravity.LEFT, lp.gravity);
        assertEquals(dm.widthPixels / 2, lp.width);
        assertEquals(dm.widthPixels - dm.widthPixels / 2, lp.x);
        assertEquals(Math.round(20 * dm.density), lp.height);

        touch(trigger, MotionEvent.ACTION_DOWN);
        QuickBarView bar = trigger.getBar();
        assertTrue(windows(app).contains(bar));
        // BACK, HOME, RECENT_APPS, MENU on spots 2..5; the other spots are empty
        int[] ids = { R.id.button1, R.id.button1a, R.id.button2, R.id.button3, R.id.button4, R.id.button5a, R.id.button5 };
        for (int i = 0; i < ids.length; i++) {
            assertEquals(i >= 2 && i != 5 ? View.VISIBLE : View.GONE, bar.findViewById(ids[i]).getVisibility());
        }
        draw(bar);
        View back = bar.findViewById(R.id.button2);
        View recent = bar.findViewById(R.id.button4);
        touch(trigger, MotionEvent.ACTION_MOVE, back);
        touch(trigger, MotionEvent.ACTION_UP, back);
        assertTrue(TestDevice.remoteReceived("keycode 4"));

        touch(trigger, MotionEvent.ACTION_DOWN, recent);
        touch(trigger, MotionEvent.ACTION_UP, recent);
        assertTrue(TestDevice.remoteReceived("recentapps"));

        service.destroy();
        assertFalse(windows(app).contains(trigger));
        assertFalse(windows(app).contains(bar));
    }
}
