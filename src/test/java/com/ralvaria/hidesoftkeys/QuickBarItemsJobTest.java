/*
 * Tests QuickBarItemsFragment's item entries. Clicking one opens AddLaunchDialogFragment, whose
 * list first offers launch types and then refills with the choices of the picked type. Without PRO
 * a pick shows a toast and starts a purchase, and nothing is stored. With PRO the item is written
 * to ItemStore, becomes the entry's title and is picked up by a running NavBarService bar.
 * tearDown resets billing and destroys the bar service if a test created one.
 */
package com.ralvaria.hidesoftkeys;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.ralvaria.gc.launch.ActionEnum;
import com.ralvaria.gc.launch.AddLaunchDialogFragment;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.hidesoftkeys.bar.BarTestSupport;
import com.ralvaria.hidesoftkeys.bar.QuickBarView;
import com.ralvaria.hidesoftkeys.iap.IapPurchaseService;
import com.ralvaria.hidesoftkeys.iap.util.TSettingsBilling;
import com.ralvaria.hidesoftkeys.trigger.NavBarService;
import com.ralvaria.hidesoftkeys.trigger.TriggerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Job 8: quick bar items; each entry opens the launch picker, saving the pick needs PRO; the picker's branches. */
@RunWith(RobolectricTestRunner.class)
public class QuickBarItemsJobTest {

    private MainActivity activity;
    private QuickBarItemsFragment screen;
    /**
     * Set only by the test that runs the bar. It stays null otherwise, which tearDown checks
     * before destroying.
     */
    private ServiceController<NavBarService> service;

    @Before
    public void setUp() {
        // each test is a fresh process: no quick bar left from an earlier one
        ReflectionHelpers.setStaticField(NavBarService.class, "trigger", null);
        activity = TSettings.open(QuickBarItemsFragment.class);
        screen = TSettings.fragment(activity, QuickBarItemsFragment.class);
    }

    @After
    public void tearDown() {
        TSettingsBilling.ownNothing();
        if (service != null) {
            service.destroy();
        }
    }

    private Launch saved(String key) {
        // Returns null for a key with no item, as after picking EMPTY.
        return ItemStore.getInstance().getItem(activity, key);
    }

    private DialogFragment picker() {
        // Null once the dialog has been dismissed and its fragment removed, which the back test
        // asserts.
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("addLaunchDialogFragment");
    }

    /** The list of the open launch picker (AddLaunchDialogFragment). */
    private ListView list() {
        // Fails with a readable assertion, instead of a null pointer, when no picker is open.
        assertTrue(picker() instanceof AddLaunchDialogFragment && picker().getDialog().isShowing());
        return (ListView) picker().getDialog().findViewById(R.id.list);
    }

    private void pick(Object row) {
        TSettings.clickRow(list(), row);
    }

    @Test
    public void withoutProThePickIsNotSaved() {
        TSettings.click(screen, "button1");
        // The expected first rows are every LaunchTypeEnum value in declaration order except
        // DEFAULT, which the picker does not list.
        List<Object> types = new ArrayList<Object>(Arrays.asList(LaunchTypeEnum.values()));
        types.remove(LaunchTypeEnum.DEFAULT);
        assertEquals(types, TSettings.rows(list()));
        pick(LaunchTypeEnum.ACTION);
        // Picking ACTION refills the same list with every ActionEnum value in order.
        assertEquals(Arrays.asList((Object[]) ActionEnum.values()), TSettings.rows(list()));

        pick(ActionEnum.HOME);
        // Without PRO the pick starts IapPurchaseService and never writes the button1 key, so the
        // entry keeps its "Empty" title.
        assertEquals("Requires PRO version", ShadowToast.getTextOfLatestToast());
        assertTrue(TestDevice.serviceStarted(activity.getApplication(), IapPurchaseService.class));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains("button1"));
        assertEquals("Empty", screen.findPreference("button1").getTitle());
    }

    @Test
    public void withProThePickIsSavedAndShownAndRunByTheRunningBar() throws Exception {
        service = Robolectric.buildService(NavBarService.class).create();
        // setUp cleared the static trigger, so this is the view made by the create above.
        TriggerView trigger = NavBarService.getTrigger();
        QuickBarView bar = trigger.getBar();
        // Before the pick, button1 has no item and its bar button is GONE.
        assertEquals(View.GONE, bar.findViewById(R.id.button1).getVisibility());
        TSettings.buyPro(activity.getApplication());
        TSettings.click(screen, "button1");
        pick(LaunchTypeEnum.ACTION);
        pick(ActionEnum.HOME);
        assertEquals(LaunchTypeEnum.ACTION, saved("button1").getType());
        assertEquals(ActionEnum.HOME, saved("button1").getAction());
        assertEquals(ActionEnum.HOME.getTitle(), screen.findPreference("button1").getTitle());

        // the running bar shows the new button, and a release on it runs HOME
        BarTestSupport.touch(trigger, MotionEvent.ACTION_DOWN);
        // The ACTION_DOWN on the trigger opened the bar, which now shows button1 with the newly
        // saved item.
        assertEquals(View.VISIBLE, bar.findViewById(R.id.button1).getVisibility());
        BarTestSupport.draw(bar);
        View home = bar.findViewById(R.id.button1);
        BarTestSupport.touch(trigger, MotionEvent.ACTION_MOVE, home);
        BarTestSupport.touch(trigger, MotionEvent.ACTION_UP, home);
        // The release over button1 runs HOME, seen as this command reaching the remote helper.
        assertTrue(TestDevice.remoteReceived("keycode 3"));
    }

    @Test
    public void backReturnsToTheTypesAndThenCloses() {
        TSettings.click(screen, "button1");
        List<Object> types = TSettings.rows(list());
        pick(LaunchTypeEnum.ACTION);
        // The first back returns from the action rows to the same type rows; the second closes the
        // dialog.
        picker().getDialog().findViewById(R.id.buttonBack).performClick();
        assertEquals(types, TSettings.rows(list()));
        picker().getDialog().findViewById(R.id.buttonBack).performClick();
        // Dismissal finishes on the main looper, so it is idled before checking that the fragment
        // is gone.
        TSettings.idle();
        assertNull(picker());
    }

    @Test
    public void emptyRemovesTheItem() {
        TSettings.buyPro(activity.getApplication());
        // After buyPro, button2 already yields a BACK item, so this test replaces a present item.
        assertEquals(ActionEnum.BACK, saved("button2").getAction());
        TSettings.click(screen, "button2");
        pick(LaunchTypeEnum.EMPTY);
        // Picking EMPTY still writes the button2 key, yet ItemStore reads that stored value back
        // as no item.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).contains("button2"));
        assertNull(saved("button2"));
        assertEquals("Empty", screen.findPreference("button2").getTitle());
    }

    @Test
    public void shortcutResultBecomesAShortcutLaunch() {
        TSettings.buyPro(activity.getApplication());
        TSettings.click(screen, "ring2");
        pick(LaunchTypeEnum.SHORTCUT);
        // Shortcut rows are ResolveInfo entries; only the row of this app's ShortcutActivity is
        // picked.
        for (Object row : TSettings.rows(list())) {
            if (ShortcutActivity.class.getName().equals(((ResolveInfo) row).activityInfo.name)) {
                pick(row);
            }
        }
        // Choosing a shortcut provider saves nothing yet; it starts that activity with
        // ACTION_CREATE_SHORTCUT and waits for its result.
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CREATE_SHORTCUT, asked.getAction());
        assertEquals(ShortcutActivity.class.getName(), asked.getComponent().getClassName());

        // the shortcut activity answers with its toggle shortcut
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, ShortcutUtils.createToggleShortcut(activity, false));
        // The result is handled through the main looper, so it is idled before the saved item and
        // the picker are checked.
        TSettings.idle();
        assertEquals(LaunchTypeEnum.SHORTCUT, saved("ring2").getType());
        // The stored data holds the returned shortcut intent in a text form that includes the
        // TOGGLE action.
        assertTrue(saved("ring2").getData().contains("com.ralvaria.hidesoftkeys.TOGGLE"));
        String name = activity.getString(R.string.shortcut_toggle_soft_keys);
        assertEquals(name, saved("ring2").getTitle(activity));
        assertEquals(name, screen.findPreference("ring2").getTitle());
        assertNull(picker());
    }
}
