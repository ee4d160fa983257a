/*
 * Builds the general settings screen from its XML and attaches listeners to its preferences by
 * key. Each key must exist in R.xml.settings_pref_layout, or findPreference returns null and
 * onCreate throws. The navigation mode shows its chosen entry as its summary. The invisible-icon
 * checkbox writes its value itself and then refreshes the notification. Each shortcut row installs
 * a launcher shortcut when clicked. All listeners use the activity captured in onCreate.
 */
package com.ralvaria.hidesoftkeys;

import android.app.Activity;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.ralvaria.hidesoftkeys.notification.NotificationService;

/**
 * General settings: navigation mode, the hide options, the notification icon and the launcher
 * shortcuts, which are installed at once through the ShortcutUtils builders.
 */
public class SettingsFragment extends PreferenceFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before the findPreference calls, which look up keys from this resource.
		addPreferencesFromResource(R.xml.settings_pref_layout);

		getActivity().getActionBar().setTitle(R.string.category_settings);
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);

		final Activity activity = getActivity();

		final ListPreference navigationModePref = (ListPreference) findPreference("navigation_mode");
		navigationModePref.setSummary(navigationModePref.getEntry());
		navigationModePref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The label is looked up from newValue because getEntry would still return the old
				// choice while this listener runs.
				navigationModePref.setSummary(navigationModePref.getEntries()[navigationModePref.findIndexOfValue(newValue.toString())]);
				return true;
			}
		});

		final CheckBoxPreference invisiblePref = (CheckBoxPreference) findPreference("softKeysNotificationInvisible");
		invisiblePref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Stored before the refresh, because the notification reads the icon choice from
				// the preferences.
				PreferenceManager.getDefaultSharedPreferences(activity).edit()
						.putBoolean("softKeysNotificationInvisible", (Boolean) newValue).commit();
				// Passes the current hideSoftKeys state, false when unset, so the notification is
				// redrawn without changing that state.
				NotificationService.updateSwitch(activity,
						PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("hideSoftKeys", false));
				// Returning true also lets the preference save the value, which is the same value
				// just written above.
				return true;
			}
		});

		findPreference("shortcut_hide").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Each click handler returns true to mark the click as handled.
				ShortcutUtils.createHideShortcut(activity, true);
				return true;
			}
		});

		findPreference("shortcut_show").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				ShortcutUtils.createShowShortcut(activity, true);
				return true;
			}
		});

		findPreference("shortcut_toggle").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				ShortcutUtils.createToggleShortcut(activity, true);
				return true;
			}
		});

		findPreference("shortcut_show_quick_bar").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The show and hide quick bar shortcuts differ only in the second argument: true
				// here, false in the hide handler below.
				ShortcutUtils.createShowQuickBarShortcut(activity, true, true);
				return true;
			}
		});

		findPreference("shortcut_hide_quick_bar").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				ShortcutUtils.createShowQuickBarShortcut(activity, false, true);
				return true;
			}
		});
	}

}
