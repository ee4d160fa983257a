/*
 * Builds the quick bar settings screen, where a theme and four colors are chosen through dialogs.
 * Each color entry opens a ColorPickerDialog seeded from its stored int or a default. Only that
 * dialog's OK button writes the picked color and asks NavBarService to redraw its images; live
 * changes and Cancel store nothing. The theme entry shows a single-choice list of ButtonThemeEnum
 * titles, stores the chosen constant's name under theme and refreshes the entry's summary. All
 * values go to the default shared preferences.
 */
package com.ralvaria.hidesoftkeys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.ralvaria.hidesoftkeys.color.ColorPickerDialog;
import com.ralvaria.hidesoftkeys.color.ColorPickerView;
import com.ralvaria.hidesoftkeys.theme.ButtonThemeEnum;
import com.ralvaria.hidesoftkeys.trigger.NavBarService;

public class QuickBarFragment extends PreferenceFragment {

    /**
     * A public no-argument constructor, which the framework needs to re-create the fragment.
     */
    public QuickBarFragment() {
    }

    /**
     * Defaults used when no color has been stored yet.
     */
    public static final int DEFAULT_RING_COLOR = Color.WHITE;
    /**
     * Black with alpha 175 of 255, about 69 percent opaque.
     */
    public static final int DEFAULT_QUICKBAR_COLOR = Color.argb(175, 0, 0, 0);
    /**
     * Light grey (200, 200, 200) with alpha 200 of 255, about 78 percent opaque.
     */
    public static final int DEFAULT_PRESSED_COLOR = Color.argb(200, 200, 200, 200);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.quick_bar_pref_layout);

        getActivity().getActionBar().setTitle(R.string.category_bar);

        getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);

        // Captured once so that the dialog callbacks below all use this activity reference.
        final Activity activity = this.getActivity();

        Preference pref = findPreference("quick_bar_theme");
        // The summary shows the stored theme's title from the start, and showThemeDialog updates
        // it after a change.
        pref.setSummary(ButtonThemeEnum.getTheme(getActivity()).getTitle());
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            public boolean onPreferenceClick(Preference preference) {
                showThemeDialog();
                return true;
            }
        });

        pref = findPreference("quickbar_color");
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            public boolean onPreferenceClick(Preference preference) {
                // Seeded from quickbar_color or DEFAULT_QUICKBAR_COLOR; the listener ignores live
                // changes, so nothing is saved until OK is pressed.
                final ColorPickerDialog dialog =
                        new ColorPickerDialog(activity, PreferenceManager.getDefaultSharedPreferences(activity).getInt(
                                "quickbar_color", DEFAULT_QUICKBAR_COLOR), new ColorPickerView.OnColorChangedListener() {

                                    public void onColorChanged(int color) {

                                    }
                                });
                dialog.setTitle(R.string.quickbar_color);
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface d, int which) {
                        // commit writes synchronously before redrawImages is called, so the new
                        // color is already stored when the redraw starts.
                        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                        .putInt("quickbar_color", dialog.getColor()).commit();
                        NavBarService.redrawImages(activity);
                    }
                });
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                dialog.show();
                return true;
            }
        });

        pref = findPreference("quickbar_button_color");
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            public boolean onPreferenceClick(Preference preference) {
                // Same OK-only pattern as quickbar_color, but here the stored button color falls
                // back to white.
                final ColorPickerDialog dialog =
                        new ColorPickerDialog(activity, PreferenceManager.getDefaultSharedPreferences(activity).getInt(
                                "quickbar_button_color", Color.WHITE), new ColorPickerView.OnColorChangedListener() {
                                    public void onColorChanged(int color) {

                                    }
                                });
                // The alpha slider is hidden, so this dialog offers no alpha control for the
                // button color.
                dialog.setAlphaSliderVisible(false);
                dialog.setTitle(R.string.quickbar_button_color);
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface d, int which) {
                        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                        .putInt("quickbar_button_color", dialog.getColor()).commit();
                        NavBarService.redrawImages(activity);
                    }
                });
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                dialog.show();
                return true;
            }
        });

        pref = findPreference("quickbar_ring_color");
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            public boolean onPreferenceClick(Preference preference) {
                // The ring color follows the same OK-only pattern and defaults to
                // DEFAULT_RING_COLOR.
                final ColorPickerDialog dialog =
                        new ColorPickerDialog(activity, PreferenceManager.getDefaultSharedPreferences(activity).getInt(
                                "quickbar_ring_color", DEFAULT_RING_COLOR), new ColorPickerView.OnColorChangedListener() {
                                    public void onColorChanged(int color) {

                                    }
                                });
                dialog.setTitle(R.string.quickbar_ring_color);
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface d, int which) {
                        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                        .putInt("quickbar_ring_color", dialog.getColor()).commit();
                        NavBarService.redrawImages(activity);
                    }
                });
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                dialog.show();
                return true;
            }
        });

        pref = findPreference("quickbar_pressed_color");
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            public boolean onPreferenceClick(Preference preference) {
                // The pressed color follows it too and defaults to DEFAULT_PRESSED_COLOR.
                final ColorPickerDialog dialog =
                        new ColorPickerDialog(activity, PreferenceManager.getDefaultSharedPreferences(activity).getInt(
                                "quickbar_pressed_color", DEFAULT_PRESSED_COLOR), new ColorPickerView.OnColorChangedListener() {
                                    public void onColorChanged(int color) {

                                    }
                                });
                dialog.setTitle(R.string.quickbar_pressed_color);
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface d, int which) {
                        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                        .putInt("quickbar_pressed_color", dialog.getColor()).commit();
                        NavBarService.redrawImages(activity);
                    }
                });
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                dialog.show();
                return true;
            }
        });
    }

    /**
     * Lists the ButtonThemeEnum titles with the current theme's ordinal preselected. The clicked
     * index is used directly as an index into values(), so getTitles must return titles in the
     * same order as the enum constants. A click stores the constant's name under theme, redraws
     * the bar images, closes the dialog and updates the entry's summary.
     */
    private void showThemeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setTitle(R.string.theme_picker_title);

        ButtonThemeEnum theme = ButtonThemeEnum.getTheme(this.getActivity());
        int selected = theme.ordinal();
        builder.setSingleChoiceItems(ButtonThemeEnum.getTitles(), selected, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                ButtonThemeEnum theme = ButtonThemeEnum.values()[which];

                PreferenceManager.getDefaultSharedPreferences(QuickBarFragment.this.getActivity()).edit()
                .putString("theme", theme.name()).commit();
                NavBarService.redrawImages(getActivity());
                // A single-choice list stays open by default, so the dialog is dismissed here
                // after one pick.
                dialog.dismiss();

                Preference pref = findPreference("quick_bar_theme");
                pref.setSummary(theme.getTitle());
            }
        });

        AlertDialog alert = builder.create();

        alert.show();
    }

}
