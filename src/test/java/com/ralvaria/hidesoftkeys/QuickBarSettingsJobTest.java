/*
 * Changes QuickBarFragment's theme and colour entries through their dialogs, then checks the
 * stored preferences, the theme entry's summary and the image on NavBarService's bar. homeImage
 * reads which drawable resource the bar's button3 image was created from. A theme change therefore
 * shows up as another resource id, and a recolour as an image that no longer matches the theme's
 * resource.
 */
package com.ralvaria.hidesoftkeys;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.ralvaria.hidesoftkeys.theme.ButtonThemeEnum;
import com.ralvaria.hidesoftkeys.trigger.NavBarService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 7: the quick bar settings: theme picker and colours (this screen has no PRO gate). */
@RunWith(RobolectricTestRunner.class)
public class QuickBarSettingsJobTest {

    private MainActivity activity;
    private QuickBarFragment screen;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        activity = TSettings.open(QuickBarFragment.class);
        screen = TSettings.fragment(activity, QuickBarFragment.class);
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    private int homeImage() {
        ImageView home = (ImageView) NavBarService.getTrigger().getBar().findViewById(R.id.button3);
        // getCreatedFromResId gives the resource a drawable was loaded from; an image built
        // another way gives a different value, which the colour check relies on.
        return shadowOf(home.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void themeAndColourAreStoredAndTheBarRedrawn() {
        TSettings.click(screen, "quick_bar_theme");
        // Clicks the row at GALAXY's ordinal, so this assumes the dialog lists themes in
        // ButtonThemeEnum order.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(ButtonThemeEnum.GALAXY.ordinal());
        assertEquals("GALAXY", prefs.getString("theme", null));
        assertEquals("Galaxy", screen.findPreference("quick_bar_theme").getSummary());
        // The theme's home icon is looked up by resource name, giving the id the bar should now
        // show.
        int galaxyHome = activity.getResources().getIdentifier("galaxy_ic_sysbar_home", "drawable", activity.getPackageName());
        assertEquals(galaxyHome, homeImage());

        TSettings.pickColour(screen, "quickbar_button_color", Color.RED, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Color.RED, prefs.getInt("quickbar_button_color", 0));
        // the buttons are recoloured: home no longer shows the theme's image as it is
        assertNotEquals(galaxyHome, homeImage());
    }

    @Test
    public void cancelStoresNoColour() {
        // The negative button leaves no quickbar_color key at all, not even a default value.
        TSettings.pickColour(screen, "quickbar_color", Color.BLUE, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(prefs.contains("quickbar_color"));
    }
}
