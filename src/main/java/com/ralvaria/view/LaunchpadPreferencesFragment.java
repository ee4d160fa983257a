/*
 * Preference screen that edits the properties of one Launch object, taken from the listener
 * supplied before the screen is created. Each preference starts from the Launch's current value.
 * Each change writes the new value back into that same Launch and then calls the listener's
 * onChange with it. Seek bars cover the recent count, width, height and icon size; a switch covers
 * labels, and a choice list covers position. Two entries open a color picker dialog. The items
 * entry replaces this screen with the folder manager on the back stack and passes the same
 * listener on.
 */
package com.ralvaria.view;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.SeekBar;

import com.ralvaria.folder.FolderManagerFragment;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchPropertiesListener;
import com.ralvaria.gc.launch.LaunchPropertyKey;
import com.ralvaria.gc.launchpad.LaunchpadTypeEnum;
import com.ralvaria.gc.util.MessageKeyPreference;
import com.ralvaria.launchpad.R;
import com.ralvaria.preference.SeekBarPreference;
import com.ralvaria.showcase.fragment.AbstractPreferenceFragmentWithHelp;
import com.ralvaria.slf.SLF;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.larswerkman.holocolorpicker.ValueBar;

public class LaunchpadPreferencesFragment extends AbstractPreferenceFragmentWithHelp {

    /**
     * Must be set through setLaunchPropertiesListener before onCreate runs, because onCreate reads
     * the Launch from it at once and every change handler reports back through it.
     */
    private LaunchPropertiesListener launchPropertiesListener;

    /**
     * Set the launch properties listener
     *
     * @param launchPropertiesListener the launch properties listener
     */
    public void setLaunchPropertiesListener(
            LaunchPropertiesListener launchPropertiesListener) {

        this.launchPropertiesListener = launchPropertiesListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // All the handlers below capture this one Launch instance, so each edit changes it in
        // place before onChange is called with it.
        final Launch launch = launchPropertiesListener.getLaunch();

        addPreferencesFromResource(R.xml.launchpad_preferences);


        final SeekBarPreference recentCountPref =
                (SeekBarPreference) findPreference("keyRecentTaskCount");
        // The seek bar is given the Launch's current value as its initial value, with false passed
        // as the restore flag.
        recentCountPref.onSetInitialValue(false, launch.getProperty(LaunchPropertyKey.LP_RECENT_COUNT));
        recentCountPref.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // The value is read from the preference rather than from the progress argument,
                // and it is reported on every progress callback, so dragging the bar calls
                // onChange many times.
                launch.setProperty(LaunchPropertyKey.LP_RECENT_COUNT, recentCountPref.getValue());
                launchPropertiesListener.onChange(launch);
            }
        });

        Preference clickPref = findPreference("keyItems");
        clickPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // The folder manager is swapped into the same container and added to the back
                // stack, so back, or home in the settings activity (which pops the stack), returns
                // to this screen.
                FragmentTransaction fragmentTx = getFragmentManager().beginTransaction();
                FolderManagerFragment fragment = new FolderManagerFragment();
                fragment.setLaunchPropertiesListener(launchPropertiesListener);
                fragmentTx.replace(R.id.container, fragment, FolderManagerFragment.class.getName());
                fragmentTx.addToBackStack(null);
                fragmentTx.commit();
                return true;
            }
        });

        SwitchPreference showLabelPref = (SwitchPreference) findPreference("keyShowLabel");
        showLabelPref.setChecked(launch.getProperty(LaunchPropertyKey.LP_SHOW_LABELS));
        showLabelPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                boolean checked = (Boolean) newValue;
                // onChange fires only when the value actually differs; returning true in either
                // case lets the switch show its new state.
                if (checked != launch.getProperty(LaunchPropertyKey.LP_SHOW_LABELS)) {
                    launch.setProperty(LaunchPropertyKey.LP_SHOW_LABELS, checked);
                    launchPropertiesListener.onChange(launch);
                }
                return true;
            }
        });

        MessageKeyPreference positionPref = (MessageKeyPreference) findPreference("keyPosition");
        // The list offers every LaunchpadTypeEnum constant, and the change handler casts the
        // chosen value back to that enum.
        positionPref.setValues(LaunchpadTypeEnum.values());
        positionPref.setCurrentValue(launch.getProperty(LaunchPropertyKey.POSITION));
        positionPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                LaunchpadTypeEnum selection = (LaunchpadTypeEnum) newValue;
                // Unlike the label switch, the position is written and reported even when the same
                // value is chosen again.
                launch.setProperty(LaunchPropertyKey.POSITION, selection);
                launchPropertiesListener.onChange(launch);
                return true;
            }
        });

        final SeekBarPreference widthPref =
                (SeekBarPreference) findPreference("keyLaunchpadWidth");
        widthPref.onSetInitialValue(false, launch.getProperty(LaunchPropertyKey.LP_WIDTH));
        widthPref.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Same pattern as the recent count bar: the width is read from the preference and
                // pushed on every progress callback.
                launch.setProperty(LaunchPropertyKey.LP_WIDTH, widthPref.getValue());
                launchPropertiesListener.onChange(launch);
            }
        });

        final SeekBarPreference heightPref =
                (SeekBarPreference) findPreference("keyLaunchpadHeight");
        heightPref.onSetInitialValue(false, launch.getProperty(LaunchPropertyKey.LP_HEIGHT));
        heightPref.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                launch.setProperty(LaunchPropertyKey.LP_HEIGHT, heightPref.getValue());
                launchPropertiesListener.onChange(launch);
            }
        });

        final SeekBarPreference iconSizePref =
                (SeekBarPreference) findPreference("keyIconSize");
        // Icon size follows the same pattern of setting the start value, then writing and
        // reporting on every progress callback.
        iconSizePref.onSetInitialValue(false, launch.getProperty(LaunchPropertyKey.ICON_SIZE));
        iconSizePref.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                launch.setProperty(LaunchPropertyKey.ICON_SIZE, iconSizePref.getValue());
                launchPropertiesListener.onChange(launch);
            }
        });

        clickPref = findPreference("keyLabelColor");
        clickPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // The label color and the background both use the same dialog and differ only in
                // the Integer property key it reads and writes.
                showColorPickerDialog(launch,LaunchPropertyKey.LP_LABEL_COLOR);
                return true;
            }
        });

        clickPref = findPreference("keyBackground");
        clickPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                showColorPickerDialog(launch, LaunchPropertyKey.LP_BACKGROUND);
                return true;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Enables the up arrow and sets the title whenever the fragment starts, including when it
        // comes back after the folder manager is popped from the back stack.
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        getActivity().getActionBar().setTitle(R.string.fragment_launchpad_preferences);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.fragment_help_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void initHelp() {
        // Registers one title and message pair as this screen's help content.
        addHelp(R.string.help_launchpad_preferences_title1,
                R.string.help_launchpad_preferences_message1);
    }

    /**
     * Builds and shows a color picker for one Integer property of the Launch; the property is
     * written only when OK is pressed.
     */
    private void showColorPickerDialog(final Launch launch, final LaunchPropertyKey<Integer> propertyKey){
        AlertDialog.Builder colorDialogBuilder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        final View dialogView = inflater.inflate(R.layout.color_dialog_layout, null);
        final ColorPicker picker = (ColorPicker) dialogView.findViewById(R.id.picker);
        OpacityBar opacityBar = (OpacityBar) dialogView.findViewById(R.id.opacitybar);
        SaturationBar saturationBar = (SaturationBar) dialogView.findViewById(R.id.saturationbar);
        ValueBar valueBar = (ValueBar) dialogView.findViewById(R.id.valuebar);
        // Linking the value, saturation and opacity bars lets them adjust the picker's color, so
        // the chosen color can also carry alpha.
        picker.addValueBar(valueBar);
        picker.addSaturationBar(saturationBar);
        picker.addOpacityBar(opacityBar);
        Integer color = launch.getProperty(propertyKey);
        // With no stored color the picker keeps its own default; otherwise the old center, the new
        // center and the selection all start at the stored value.
        if (color != null) {
            picker.setOldCenterColor(color);
            picker.setNewCenterColor(color);
            picker.setColor(color);
        }

        // Live changes are ignored; the color is read only in the OK handler.
        picker.setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {

            }
        });
        

        colorDialogBuilder.setTitle(getString(R.string.launchpad_select_color));
        colorDialogBuilder.setView(dialogView);
        colorDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                SLF.d("Color :" + picker.getColor());
                // Marks the confirmed color as the old center, then stores that same color under
                // the property key and notifies the listener.
                picker.setOldCenterColor(picker.getColor());
                launch.setProperty(propertyKey, picker.getColor() );
                launchPropertiesListener.onChange(launch);
            }
        });
        colorDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Cancel closes the dialog and leaves the Launch unchanged.
                dialog.cancel();
            }
        });

        AlertDialog colorPickerDialog = colorDialogBuilder.create();
        colorPickerDialog.show();

    }
}
