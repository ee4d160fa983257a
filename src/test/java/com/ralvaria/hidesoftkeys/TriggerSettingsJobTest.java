package com.ralvaria.hidesoftkeys;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager.LayoutParams;

import com.ralvaria.hidesoftkeys.trigger.NavBarService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Job 6: the trigger settings; the trigger window follows width, position and side mode. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class TriggerSettingsJobTest {

    @Test
    public void triggerFollowsTheSettings() {
        ActivityController<MainActivity> controller = TSettings.start(TriggerFragment.class);
        MainActivity activity = controller.get();
        TriggerFragment screen = TSettings.fragment(activity, TriggerFragment.class);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        Robolectric.buildService(NavBarService.class).create();
        assertTrue(NavBarService.getTrigger().isAttached());
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // a small screen in landscape: side mode, the strip along the whole right edge
        assertTrue(prefs.getBoolean("side_mode", false));
        LayoutParams lp = (LayoutParams) NavBarService.getTrigger().getLayoutParams();
        assertEquals(Gravity.RIGHT | Gravity.TOP, lp.gravity);
        assertEquals(dm.heightPixels, lp.height);

        // 10 % without PRO: the limitation toast, and back to 20 %
        TSettings.slide(screen, "quick_bar_trigger_width", 10);
        assertEquals(activity.getString(R.string.trigger_width_limitation), ShadowToast.getTextOfLatestToast());
        assertEquals(20, prefs.getInt("quick_bar_trigger_width", 0));
        lp = (LayoutParams) NavBarService.getTrigger().getLayoutParams();
        assertEquals(dm.heightPixels * 20 / 100, lp.height);

        TSettings.slide(screen, "quick_bar_trigger_position", 100);
        lp = (LayoutParams) NavBarService.getTrigger().getLayoutParams();
        assertEquals(dm.heightPixels - lp.height, lp.y);

        // side mode off: along the bottom once the app redraws the strip (leaving the screen)
        TSettings.click(screen, "side_mode");
        assertFalse(prefs.getBoolean("side_mode", true));
        controller.pause();
        lp = (LayoutParams) NavBarService.getTrigger().getLayoutParams();
        assertEquals(Gravity.BOTTOM | Gravity.LEFT, lp.gravity);
        assertEquals(dm.widthPixels * 20 / 100, lp.width);
        assertEquals(dm.widthPixels - lp.width, lp.x);
    }
}
