package com.ralvaria.hidesoftkeys;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.widget.SeekBar;

import com.ralvaria.hidesoftkeys.iap.IapPurchaseService;
import com.ralvaria.hidesoftkeys.iap.util.TSettingsBilling;
import com.ralvaria.preference.SeekBarPreference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The trigger screen's PRO gates, and its sliders (SeekBarPreference). */
@RunWith(RobolectricTestRunner.class)
public class TriggerFragmentTest {

    private MainActivity activity;
    private TriggerFragment screen;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        activity = TSettings.open(TriggerFragment.class);
        screen = TSettings.fragment(activity, TriggerFragment.class);
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    @After
    public void tearDown() {
        TSettingsBilling.ownNothing();
    }

    @Test
    public void colourAndNarrowWidthNeedPro() {
        TestDevice.serviceStarted(activity.getApplication(), IapPurchaseService.class);
        // unpaid: the colour is not stored and the purchase flow starts
        TSettings.pickColour(screen, "trigger_color", Color.GREEN, DialogInterface.BUTTON_POSITIVE);
        assertFalse(prefs.contains("trigger_color"));
        assertTrue(TestDevice.serviceStarted(activity.getApplication(), IapPurchaseService.class));

        // PRO: the colour is stored, and 10 % stays without the limitation toast
        TSettings.buyPro(activity.getApplication());
        TSettings.pickColour(screen, "trigger_color", Color.GREEN, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Color.GREEN, prefs.getInt("trigger_color", 0));
        ShadowToast.reset();
        TSettings.slide(screen, "quick_bar_trigger_width", 10);
        assertEquals(10, prefs.getInt("quick_bar_trigger_width", 0));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sliderStoresThenCallsTheListenerWithinMinAndMax() {
        String key = "quick_bar_trigger_sensitivity"; // min 1, max 50
        SeekBarPreference pref = (SeekBarPreference) screen.findPreference(key);
        List<String> calls = new ArrayList<String>();
        pref.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                calls.add("progress " + progress + " stored " + prefs.getInt(key, -1));
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                calls.add("start");
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                calls.add("stop");
            }
        });
        TSettings.slide(screen, key, 30);
        assertEquals(Arrays.asList("start", "progress 30 stored 30", "stop"), calls);
        assertEquals(30, pref.getValue());

        // below min the slider goes back to min (once per touch event): nothing below min is stored or passed on
        calls.clear();
        TSettings.slide(screen, key, 0);
        assertEquals(new HashSet<String>(Arrays.asList("start", "progress 1 stored 1", "stop")), new HashSet<String>(calls));
        assertEquals(1, pref.getValue());

        // a value set from code is kept within max and stored
        pref.onSetInitialValue(false, 80);
        assertEquals(50, prefs.getInt(key, -1));
        assertEquals(50, pref.getValue());
    }
}
