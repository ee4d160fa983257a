/*
 * Drives QuickBarView through a real TriggerView under Robolectric, feeding it touches and
 * checking when the bar hides, which commands reach the root helper, when a ring window opens and
 * which icons its buttons show. Each test starts from a reset device with the trigger shown and
 * its bar taken from it. Preferences are written with commit before the touch that must see them.
 * Hiding is checked twice: at once for what must stay, and by polling for what hides after a
 * delay.
 */
package com.ralvaria.hidesoftkeys.bar;

import static com.ralvaria.hidesoftkeys.bar.BarTestSupport.draw;
import static com.ralvaria.hidesoftkeys.bar.BarTestSupport.touch;
import static com.ralvaria.hidesoftkeys.bar.BarTestSupport.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.ralvaria.gc.launch.ActionEnum;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.hidesoftkeys.ItemStore;
import com.ralvaria.hidesoftkeys.R;
import com.ralvaria.hidesoftkeys.TestDevice;
import com.ralvaria.hidesoftkeys.trigger.TriggerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** QuickBarView's rules: auto-hide options, the BACK+RECENT chord, rings and the button theme. */
@RunWith(RobolectricTestRunner.class)
public class QuickBarViewTest {

    private Application app;
    private SharedPreferences prefs;
    private TriggerView trigger;
    private QuickBarView bar;

    @Before
    public void setUp() throws Exception {
        TestDevice.reset();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        trigger = new TriggerView(app);
        trigger.show(app);
        bar = trigger.getBar();
    }

    @After
    public void tearDown() {
        // The bar is hidden before its trigger, so no bar window is left behind after a test.
        bar.hide(app);
        trigger.hide(app);
    }

    /**
     * Opens the bar the way a user does, by pressing on the trigger, and draws it before any of
     * its buttons is touched.
     */
    private void open() {
        touch(trigger, MotionEvent.ACTION_DOWN);
        assertTrue(bar.isVisible());
        draw(bar);
    }

    /**
     * Presses a bar button through the trigger's own gesture: the finger slides onto the button
     * and lifts there.
     */
    private void release(int id) {
        View button = bar.findViewById(id);
        touch(trigger, MotionEvent.ACTION_MOVE, button);
        touch(trigger, MotionEvent.ACTION_UP, button);
    }

    /**
     * With no option given, the stored set is empty, which turns every auto-hide option off.
     */
    private void autoHide(int delayMs, String... options) {
        prefs.edit().putStringSet("auto_hide_options", new HashSet<String>(Arrays.asList(options)))
                .putInt("quick_bar_autohide_delay_ms", delayMs).commit();
    }

    /**
     * Polls until the bar is hidden, gone from the window list and the trigger shows again, so a
     * delayed hide can pass.
     */
    private boolean hidden() throws Exception {
        return TestDevice.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !bar.isVisible() && !windows(app).contains(bar) && trigger.getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void buttonAutoHideWaitsForItsDelay() throws Exception {
        open();
        release(R.id.button2);
        assertTrue("no option: the bar stays", bar.isVisible());

        // An option that names another button must not hide the bar when button2 is pressed.
        autoHide(300, "BUTTON3");
        release(R.id.button2);
        assertTrue("another button's option", bar.isVisible());

        autoHide(300, "BUTTON2");
        release(R.id.button2);
        // With a 300 ms delay the bar is still open right after release; hidden() then waits out
        // the delay.
        assertTrue("not before the delay", bar.isVisible());
        assertTrue(hidden());

        // The bar hid at the step above, so it is opened again before the zero-delay case.
        autoHide(0, "BUTTON2");
        open();
        release(R.id.button2);
        assertFalse("delay 0 hides at once", bar.isVisible());
    }

    @Test
    public void screenQuickBarAndTouchUpOptions() throws Exception {
        open();
        touch(bar, MotionEvent.ACTION_OUTSIDE);
        touch(bar, MotionEvent.ACTION_DOWN);
        touch(bar, MotionEvent.ACTION_UP);
        assertTrue("no option: outside and blank touches leave it", bar.isVisible());

        autoHide(0, "SCREEN");
        touch(bar, MotionEvent.ACTION_OUTSIDE);
        assertFalse(bar.isVisible());

        autoHide(0, "QUICK_BAR");
        open();
        touch(bar, MotionEvent.ACTION_OUTSIDE);
        // The finger slides onto button2 and then off it, so the release lands on no button.
        touch(trigger, MotionEvent.ACTION_MOVE, bar.findViewById(R.id.button2));
        touch(trigger, MotionEvent.ACTION_MOVE);
        touch(trigger, MotionEvent.ACTION_UP);
        assertTrue("outside, or slid off a button", bar.isVisible());
        touch(bar, MotionEvent.ACTION_DOWN);
        touch(bar, MotionEvent.ACTION_UP);
        assertFalse("released on the bar's blank part", bar.isVisible());

        // With TOUCH_UP, neither a button release nor a release on the blank part hides the bar at
        // once; both wait out the 300 ms delay.
        autoHide(300, "TOUCH_UP");
        open();
        release(R.id.button2);
        touch(bar, MotionEvent.ACTION_DOWN);
        touch(bar, MotionEvent.ACTION_UP);
        assertTrue(bar.isVisible());
        assertTrue(hidden());
    }

    @Test
    public void backAndRecentTogetherUnpinOnceWithoutClicking() throws Exception {
        TestDevice.rootAndSetup(app);
        open();
        View back = bar.findViewById(R.id.button2);
        // Two fingers, on BACK and on button3, are not a chord, so lifting on BACK clicks it and
        // sends keycode 4, Android's BACK key code.
        touch(trigger, MotionEvent.ACTION_MOVE, back, bar.findViewById(R.id.button3));
        touch(trigger, MotionEvent.ACTION_UP, back);
        assertTrue("BACK+HOME is no chord: BACK clicks", TestDevice.remoteReceived("keycode 4"));

        View recent = bar.findViewById(R.id.button4);
        // RECENT and BACK held together form the chord: lifting sends a single "unpin" and no BACK
        // click.
        touch(trigger, MotionEvent.ACTION_DOWN, recent, back);
        touch(trigger, MotionEvent.ACTION_MOVE, recent, back);
        touch(trigger, MotionEvent.ACTION_UP, recent);
        // a touch on the open bar itself clicks once too
        touch(bar, MotionEvent.ACTION_DOWN, back);
        touch(bar, MotionEvent.ACTION_UP, back);
        // Pressing button5 sends keycode 82, Android's MENU key code; waiting for it makes sure
        // every command before it is logged before the log is read.
        release(R.id.button5);
        assertTrue(TestDevice.remoteReceived("keycode 82"));
        assertEquals(Arrays.asList("keycode 4", "unpin", "keycode 4", "keycode 82"), commands());
    }

    private List<String> commands() throws Exception {
        // Lines equal to "ping" are removed, so only the sent commands are compared, in their
        // order.
        List<String> lines = new ArrayList<String>(Arrays.asList(TestDevice.read("remote.log").split("\n")));
        lines.removeAll(Collections.singleton("ping"));
        return lines;
    }

    @Test
    public void holdingAButtonOpensItsRingUntilRelease() throws Exception {
        // A HOME action stored as "ring2" gives button2 a ring, and initButtons reloads the
        // buttons to pick it up.
        Launch home = new Launch(LaunchTypeEnum.ACTION);
        home.setAction(ActionEnum.HOME);
        ItemStore.getInstance().setItem(app, "ring2", home);
        bar.initButtons(app);
        open();
        touch(trigger, MotionEvent.ACTION_MOVE, bar.findViewById(R.id.button2));
        assertTrue(TestDevice.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The trigger and the bar are two windows; holding button2 adds the ring as the
                // third.
                return windows(app).size() == 3 && windows(app).get(2) instanceof RingView;
            }
        }));
        touch(trigger, MotionEvent.ACTION_UP, bar.findViewById(R.id.button2));
        assertEquals(2, windows(app).size());
    }

    @Test
    public void buttonThemePicksTheIcons() throws Exception {
        // The same button is checked after each initButtons, so the theme changes the icon in
        // place.
        ImageButton back = (ImageButton) bar.findViewById(R.id.button2);
        assertEquals(R.drawable.androidl_ic_sysbar_back, shadowOf(back.getDrawable()).getCreatedFromResId());
        prefs.edit().putString("theme", "GALAXY").commit();
        bar.initButtons(app);
        assertEquals(R.drawable.galaxy_ic_sysbar_back, shadowOf(back.getDrawable()).getCreatedFromResId());
        // A theme name that no theme matches falls back to the Nexus icons.
        prefs.edit().putString("theme", "GONE_THEME").commit();
        bar.initButtons(app);
        assertEquals(R.drawable.nexus_ic_sysbar_back, shadowOf(back.getDrawable()).getCreatedFromResId());
    }
}
