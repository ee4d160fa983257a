/*
 * Tests the launchpad settings screen, opened through LaunchpadTestSupport. It checks that changes
 * made on the preference rows end up in the Launch stored under LaunchpadTestSupport.KEY and are
 * shown again when the screen is reopened. It also checks the help overlay opened from the menu.
 * open() finds the PreferenceFragment in R.id.container and keeps its ListView in list. row, click
 * and seekBar all read that field, so open() must run before them, and again after each reopening.
 * The help tests find the ShowcaseView among the windows and close it with its button or a key.
 */
package com.ralvaria.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.DialogInterface;
import android.graphics.Color;
import android.preference.*;
import android.view.*;
import android.widget.*;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.ralvaria.gc.launch.*;
import com.ralvaria.gc.launchpad.*;
import com.ralvaria.hidesoftkeys.ItemStore;
import com.ralvaria.hidesoftkeys.R;
import com.ralvaria.showcase.ShowcaseView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 12: the launchpad settings change the item, saved through the listener into ItemStore. Job 15: their help. */
@RunWith(RobolectricTestRunner.class)
public class LaunchpadSettingsJobTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by open() and read by every row lookup, so it always refers to the most recently opened
     * screen.
     */
    private ListView list;

    private PreferenceFragment open() {
        PreferenceFragment prefs = (PreferenceFragment) LaunchpadTestSupport.openSettings(app, R.id.menu_item_settings)
                .getFragmentManager().findFragmentById(R.id.container);
        list = prefs.getView().findViewById(android.R.id.list);
        return prefs;
    }

    /**
     * Walks the rows until one has this key. The key must be in the list, or getItemAtPosition
     * runs past its end.
     */
    private int row(String key) {
        int i = 0;
        while (!key.equals(((Preference) list.getItemAtPosition(i)).getKey())) {
            i++;
        }
        return i;
    }

    /** Clicks the preference's row, as the user does. */
    private void click(String key) {
        // Goes through the list's item click path with no row view and id 0, which is what the
        // preference click handling uses.
        list.performItemClick(null, row(key), 0);
    }

    /**
     * Builds a fresh row view from the adapter and takes the first child of its bar container as
     * the SeekBar.
     */
    private SeekBar seekBar(String key) {
        ViewGroup bar = list.getAdapter().getView(row(key), null, list).findViewById(com.ralvaria.preference.R.id.seekBarPrefBarContainer);
        return (SeekBar) bar.getChildAt(0);
    }

    @Test
    public void changesAreSavedAndShownAtTheNextStart() throws Exception {
        // Starts from a stored CENTER launchpad, so each checked value differs from where it
        // began.
        LaunchpadTestSupport.store(app, LaunchpadTypeEnum.CENTER, 0);
        open();
        // The label switch is checked as off at the end, so this click turns it off.
        click("keyShowLabel");
        click("keyPosition");
        // Picks the dialog entry at LEFT's ordinal, so the dialog entries must follow the enum's
        // order.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(LaunchpadTypeEnum.LEFT.ordinal());
        // Setting progress directly stands in for dragging, and the saved values below must equal
        // these numbers.
        seekBar("keyIconSize").setProgress(64);
        seekBar("keyRecentTaskCount").setProgress(3);
        click("keyLabelColor");
        // The colour preference shows an AlertDialog holding a ColorPicker under R.id.picker. Only
        // the positive button applies the colour chosen on it.
        AlertDialog colour = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((ColorPicker) colour.findViewById(R.id.picker)).setColor(Color.RED);
        colour.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The store is read only after this, so saves started by the dialogs and bars are
        // included.
        LaunchpadTestSupport.idle(0);

        Launch saved = ItemStore.getInstance().getItem(app, LaunchpadTestSupport.KEY);
        assertFalse(saved.getProperty(LaunchPropertyKey.LP_SHOW_LABELS));
        assertEquals(LaunchpadTypeEnum.LEFT, saved.getProperty(LaunchPropertyKey.POSITION));
        assertEquals(64, (int) saved.getProperty(LaunchPropertyKey.ICON_SIZE));
        assertEquals(3, (int) saved.getProperty(LaunchPropertyKey.LP_RECENT_COUNT));
        assertEquals(Color.RED, (int) saved.getProperty(LaunchPropertyKey.LP_LABEL_COLOR));

        // Reopening builds a new screen from the stored item, which is what the three checks below
        // read.
        PreferenceFragment prefs = open();
        assertFalse(((SwitchPreference) prefs.findPreference("keyShowLabel")).isChecked());
        // The position summary shows the chosen entry's label.
        assertEquals("Left", prefs.findPreference("keyPosition").getSummary().toString());
        assertEquals(64, seekBar("keyIconSize").getProgress());
    }

    /**
     * Opens the settings screen from the given launchpad menu item, clicks Help and returns the
     * overlay after checking its title.
     */
    private ShowcaseView help(int launchpadMenuItem, String title) {
        Activity activity = LaunchpadTestSupport.openSettings(app, launchpadMenuItem);
        shadowOf(activity).clickMenuItem(R.id.menu_item_help);
        // Gives the overlay 100 ms to be added before the window lookup below.
        LaunchpadTestSupport.idle(100);
        ShowcaseView help = LaunchpadTestSupport.window(activity, ShowcaseView.class);
        assertEquals(title, ((TextView) help.findViewById(R.id.titleTextView)).getText().toString());
        return help;
    }

    @Test
    public void helpMenuItemShowsTheHelpAndCloseHidesIt() throws Exception {
        LaunchpadTestSupport.store(app, LaunchpadTypeEnum.CENTER, 0);
        help(R.id.menu_item_settings, "Launchpad settings").findViewById(R.id.closeButton).performClick();
        // Once closed, no ShowcaseView window is left for the application.
        assertNull(LaunchpadTestSupport.window(app, ShowcaseView.class));
        // the folder editor's help; any key closes it too
        help(R.id.menu_item_items, "Folders").getChildAt(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(LaunchpadTestSupport.window(app, ShowcaseView.class));
    }
}
