/*
 * Checks which fragment names MainActivity's isValidFragment accepts: each of the five settings
 * screens in SCREENS passes, while two other fragment classes and null are refused. It also checks
 * that launching MainActivity with a refused name in EXTRA_SHOW_FRAGMENT throws. TSettings.open
 * first completes root setup, so the activity opens straight on a settings screen.
 */
package com.ralvaria.hidesoftkeys;

import static org.junit.Assert.*;

import android.content.Intent;
import android.preference.PreferenceActivity;

import com.ralvaria.folder.FolderManagerFragment;
import com.ralvaria.view.LaunchpadPreferencesFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** MainActivity shows only the screens of its headers. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityHeadersTest {

    /**
     * The screens expected to be valid. Adding a header screen to MainActivity without listing it
     * here leaves it untested, not failing.
     */
    private static final Class<?>[] SCREENS = { SettingsFragment.class, TriggerFragment.class, QuickBarFragment.class,
            QuickBarItemsFragment.class, PurchaseFragment.class };

    @Test
    public void onlyHeaderScreensAreValid() {
        MainActivity activity = TSettings.open(SettingsFragment.class);
        for (Class<?> screen : SCREENS) {
            assertTrue(screen.getName(), activity.isValidFragment(screen.getName()));
        }
        assertFalse(activity.isValidFragment(LaunchpadPreferencesFragment.class.getName()));
        assertFalse(activity.isValidFragment(FolderManagerFragment.class.getName()));
        assertFalse(activity.isValidFragment(null));
        // PreferenceActivity consults isValidFragment before showing the fragment named in
        // EXTRA_SHOW_FRAGMENT, and a refusal surfaces as IllegalArgumentException out of setup, so
        // reaching fail means the guard let the fragment through.
        try {
            Robolectric.buildActivity(MainActivity.class, new Intent(activity, MainActivity.class)
                    .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, LaunchpadPreferencesFragment.class.getName())).setup();
            fail("a screen without header was shown");
        } catch (IllegalArgumentException expected) {
        }
    }
}
