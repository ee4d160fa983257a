/*
 * Builds the trigger settings screen from an XML preference layout and wires each preference to
 * live effects. On first opening it turns on side mode when the display diagonal is under seven
 * inches. Changes to theme, width, sensitivity, position and color ask NavBarService to redraw,
 * while a priority change hides and re-shows the current trigger. Theme and color choices, and
 * widths under 20, are checked against the premium state, which starts a purchase or reverts the
 * width. A static flag records whether the sensitivity slider is being dragged, and
 * isChangingSensitivity exposes it.
 */
package com.ralvaria.hidesoftkeys;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.hidesoftkeys.color.ColorPickerDialog;
import com.ralvaria.hidesoftkeys.color.ColorPickerView;
import com.ralvaria.hidesoftkeys.iap.IapPurchaseService;
import com.ralvaria.hidesoftkeys.trigger.NavBarService;
import com.ralvaria.hidesoftkeys.trigger.TriggerView;
import com.ralvaria.preference.SeekBarPreference;

public class TriggerFragment extends PreferenceFragment {

	/**
	 * Static so other components can poll it through isChangingSensitivity without a fragment
	 * reference, and volatile so a read from another thread sees the latest write; it is true only
	 * between the start and stop of a sensitivity drag.
	 */
	private static volatile boolean changingSensitivity = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The preferences must be inflated before any findPreference call below.
		addPreferencesFromResource(R.xml.trigger_pref_layout);

		getActivity().getActionBar().setTitle(R.string.category_trigger);
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);

		final Activity activity = getActivity();

		// Runs only while side_mode has never been stored, so a choice the user already made is
		// never overwritten.
		if (!PreferenceManager.getDefaultSharedPreferences(activity).contains("side_mode")) {
			// detect screen size
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			// The diagonal in inches is the hypotenuse of width/xdpi and height/ydpi; for example
			// 1080x1920 at 440 dpi gives about 2.45 and 4.36 inches, so sqrt(6.03 + 19.04) is
			// roughly 5.0 and the device counts as a phone.
			double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
			double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
			double screenInches = Math.sqrt(x + y);
			boolean isPhone = screenInches < 7.0;

			if (isPhone) {
				PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("side_mode", true).commit();
				// and update view
				CheckBoxPreference cbPref = (CheckBoxPreference) findPreference("side_mode");
				// The checkbox read its state when the layout was inflated above, so it is set
				// explicitly to match the value just written.
				cbPref.setChecked(true);
			}
		}
		final CheckBoxPreference togglePref = (CheckBoxPreference) findPreference("trigger_high_priority");
		togglePref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// simple way: hide and show again
				PreferenceManager.getDefaultSharedPreferences(activity).edit()
						.putBoolean("trigger_high_priority", (Boolean) newValue).commit();

				// The new value is committed before the trigger is hidden and shown so the
				// re-shown trigger sees it; a detached trigger is left alone.
				TriggerView trigger = NavBarService.getTrigger();
				if (trigger.isAttached()) {
					trigger.hide(getActivity());
					trigger.show(getActivity());
				}
				return true;
			}
		});

		final ListPreference triggerModePref = (ListPreference) findPreference("trigger_mode");
		triggerModePref.setSummary(triggerModePref.getEntry());
		triggerModePref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The stored value is not yet updated while the listener runs, so the summary is
				// looked up from newValue rather than from getEntry.
				triggerModePref.setSummary(triggerModePref.getEntries()[triggerModePref.findIndexOfValue(newValue.toString())]);
				return true;
			}
		});

		final ListPreference triggerThemePref = (ListPreference) findPreference("trigger_theme");
		triggerThemePref.setSummary(triggerThemePref.getEntry());
		triggerThemePref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				triggerThemePref.setSummary(triggerThemePref.getEntries()[triggerThemePref.findIndexOfValue(newValue.toString())]);

				// The theme is saved and redrawn either way; a non-premium user is then sent into
				// the purchase flow.
				NavBarService.redraw(activity);

				if (!VersionUtil.isQuickBarPremium(activity)) {
					IapPurchaseService.purchase(activity);
				}

				return true;
			}
		});

		final SeekBarPreference widthPref = (SeekBarPreference) findPreference("quick_bar_trigger_width");
		widthPref.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Checked only when the drag ends: a width below 20 without premium shows a notice
				// and puts the slider back at 20, while every intermediate step still redraws.
				if (seekBar.getProgress() < 20 && !VersionUtil.isQuickBarPremium(activity)) {
					Toast.makeText(activity, R.string.trigger_width_limitation, Toast.LENGTH_LONG).show();
					widthPref.onSetInitialValue(false, 20);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				NavBarService.redraw(activity);
			}
		});
		final SeekBarPreference seekPref = (SeekBarPreference) findPreference("quick_bar_trigger_sensitivity");
		seekPref.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Cleared before the redraw so the drawing done on release sees the drag as
				// finished.
				changingSensitivity = false;
				NavBarService.redraw(activity);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				changingSensitivity = true;
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				NavBarService.redraw(activity);
			}
		});

		final SeekBarPreference positionPref = (SeekBarPreference) findPreference("quick_bar_trigger_position");
		positionPref.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				NavBarService.redraw(activity);
			}
		});

		Preference triggerColor = findPreference("trigger_color");
		triggerColor.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Red is the starting color when none has been saved yet.
				int color = PreferenceManager.getDefaultSharedPreferences(activity).getInt("trigger_color", Color.RED);
				final ColorPickerDialog dialog = new ColorPickerDialog(activity, color,
						new ColorPickerView.OnColorChangedListener() {
							// Live changes in the picker are ignored; the color is read from the
							// dialog only when Ok is pressed.
							@Override
							public void onColorChanged(int color) {
							}
						});

				dialog.setTitle(R.string.trigger_color_dialog);
				dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						// Only premium users have the chosen color saved and redrawn; others get
						// the purchase flow and the saved color stays unchanged.
						if (VersionUtil.isQuickBarPremium(activity)) {
							PreferenceManager.getDefaultSharedPreferences(activity).edit()
									.putInt("trigger_color", dialog.getColor()).commit();

							NavBarService.redraw(activity);

						} else {
							IapPurchaseService.purchase(activity);
						}
					}
				});
				dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
					}
				});

				dialog.show();

				return true;
			}
		});
	}

	public static boolean isChangingSensitivity() {
		return changingSensitivity;
	}

}
