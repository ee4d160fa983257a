/*
 * Test helpers that drive MainActivity's settings screens through their views. start completes
 * root setup, launches MainActivity naming the screen in EXTRA_SHOW_FRAGMENT, makes it visible and
 * idles the main looper. fragment then finds the screen among the fragment manager's fragments.
 * Clicks go through the screen's ListView rows so preference handlers run as on a device, and
 * helpers idle the looper afterwards so posted work is done before the caller asserts. runStarted
 * and buyPro run intent services by hand, because Robolectric only records service starts.
 */
package com.ralvaria.hidesoftkeys;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.hidesoftkeys.color.ColorPickerDialog;
import com.ralvaria.hidesoftkeys.iap.IapQueryService;
import com.ralvaria.hidesoftkeys.iap.util.TSettingsBilling;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Settings screens used as a person does: opened from MainActivity, entries clicked, sliders touched. */
public final class TSettings {

    private TSettings() {
    }

    public static MainActivity open(Class<? extends Fragment> screen) {
        return start(screen).get();
    }

    /** Root and setup first (so MainActivity shows no root dialogs), then MainActivity showing the screen. */
    public static ActivityController<MainActivity> start(Class<? extends Fragment> screen) {
        TestDevice.rootAndSetup(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, screen.getName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup().visible();
        // Lets posted work from creation and the fragment transaction finish, so fragment() finds
        // the screen and its list is filled.
        idle();
        return controller;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T fragment(MainActivity activity, Class<T> screen) {
        // Returns the first fragment of the wanted class; an AssertionError rather than null makes
        // a missing screen fail clearly.
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (screen.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError(screen.getSimpleName() + " not shown");
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static List<Object> rows(ListView list) {
        List<Object> rows = new ArrayList<Object>();
        // On a preference screen the adapter's items are the Preference objects themselves, which
        // lets click match a row through findPreference.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getItem(i));
        }
        return rows;
    }

    /** Clicks the row holding this item, as a touch on it does. */
    public static void clickRow(ListView list, Object item) {
        // indexOf matches with equals; an item not listed gives -1 and fails the assertion with
        // the item's text.
        int i = rows(list).indexOf(item);
        assertTrue(item + " not listed", i >= 0);
        // A freshly built row view is passed as the clicked view, together with its position and
        // id, as a tap would supply.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
        idle();
    }

    private static ListView list(PreferenceFragment screen) {
        return (ListView) screen.getView().findViewById(android.R.id.list);
    }

    public static void click(PreferenceFragment screen, String key) {
        clickRow(list(screen), screen.findPreference(key));
    }

    /** Touches the entry's slider where it shows the value and lets go. */
    public static void slide(PreferenceFragment screen, String key, int value) {
        ListView list = list(screen);
        View row = list.getAdapter().getView(rows(list).indexOf(screen.findPreference(key)), null, list);
        // The slider is taken as the first child of the row's seek bar container.
        SeekBar bar = (SeekBar) ((ViewGroup) row.findViewById(com.ralvaria.preference.R.id.seekBarPrefBarContainer)).getChildAt(0);
        // A row view from getView has never been laid out and has zero width, so a fixed 1000 by
        // 60 layout gives the touch position a scale.
        bar.layout(0, 0, 1000, 60);
        // Maps the value onto the track between the paddings; for example, with no padding, value
        // 25 and max 100 this gives x = 1000 * 25 / 100 = 250.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * (float) value / bar.getMax();
        long t = SystemClock.uptimeMillis();
        // Down and up at the same x, at mid-height 30 and 20 ms apart, so the slider takes the
        // value from where it was touched.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 30, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, 30, 0));
        idle();
    }

    /** Runs the last started intent of this service as the system would; false when none was started. */
    public static boolean runStarted(Application app, Class<? extends IntentService> service) {
        Intent intent;
        Intent found = null;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Drains every recorded start and keeps the last one for this service; starts of other
            // services are discarded along the way.
            found = service.getName().equals(intent.getComponent().getClassName()) ? intent : found;
        }
        if (found != null) {
            // Creates the service, runs the intent synchronously and destroys it, then idles so
            // results it posted to the main looper are applied.
            Robolectric.buildIntentService(service, found).create().handleIntent().destroy();
            idle();
        }
        return found != null;
    }

    /** Marks PRO owned in the billing stand-in and lets the app's billing query store it. */
    public static void buyPro(Application app) {
        TSettingsBilling.ownPro();
        // Runs the app's billing query on a fresh intent so it records the purchase; the assertion
        // confirms the premium flag took effect.
        Robolectric.buildIntentService(IapQueryService.class, new Intent(app, IapQueryService.class)).create().handleIntent();
        idle();
        assertTrue(VersionUtil.isQuickBarPremium(app));
    }

    /** Opens the entry's colour picker, sets the wheel to the colour and presses the button. */
    public static void pickColour(PreferenceFragment screen, String key, int color, int button) {
        click(screen, key);
        // Assumes the click opened a ColorPickerDialog as the latest dialog; any other dialog
        // fails the cast.
        ColorPickerDialog dialog = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        ((ColorPicker) dialog.findViewById(R.id.picker)).setColor(color);
        // The caller passes BUTTON_POSITIVE to store the colour or BUTTON_NEGATIVE to discard it;
        // the idle lets the result reach the preferences.
        dialog.getButton(button).performClick();
        idle();
    }
}
