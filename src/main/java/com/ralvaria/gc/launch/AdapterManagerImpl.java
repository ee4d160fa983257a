/*
 * Drives the add-launch dialog's list, swapping its adapter as the user moves between the
 * launch-type chooser and the per-type screens. Each adapter is built on first request and then
 * cached, so returning to a screen reuses the earlier adapter and its data. setLaunchType installs
 * the adapter, updates the dialog title from it and then records the type, which getLaunchType
 * reports.
 */
package com.ralvaria.gc.launch;

import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ralvaria.launchpad.R;

import java.util.ArrayList;

public class AdapterManagerImpl implements AdapterManager {

    private AddLaunchArrayAdapter launchAdapter;
    private AddActionArrayAdapter actionAdapter;
    private AddApplicationArrayAdapter applicationAdapter;
    private AddShortcutArrayAdapter shortcutAdapter;
    private AddLaunchPadArrayAdapter launchpadAdapter;
    private AddLaunchDialogFragment dialog;
    private AdapterView<ListAdapter> list;
    private boolean includeHomeApp;
    /** Launch type of the screen on the list, null for the first screen. */
    private LaunchTypeEnum launchType;

    public AdapterManagerImpl(AddLaunchDialogFragment dialog, AdapterView<ListAdapter> list, boolean includeHomeApp) {
        this.list = list;
        this.dialog = dialog;
        this.includeHomeApp = includeHomeApp;
    }

    /**
     * A null type yields the chooser, built from the dialog's hidden launch types. APPLICATION and
     * any type without its own case share the application adapter, so the default branch never
     * builds a second one.
     */
    public ListAdapter getAdapter(LaunchTypeEnum launchType) {
        ListAdapter adapter;
        if (launchType == null) {
            if (launchAdapter == null)
                launchAdapter = new AddLaunchArrayAdapter(dialog, this, dialog.getHiddenLaunchTypeSet());
            adapter = launchAdapter;
        }
        else {
            switch (launchType) {
                case APPLICATION:
                    if (applicationAdapter == null)
                        applicationAdapter = new AddApplicationArrayAdapter(dialog, includeHomeApp);
                    adapter = applicationAdapter;
                    break;
                case ACTION:
                    if (actionAdapter == null)
                        actionAdapter = new AddActionArrayAdapter(dialog.getActivity(), dialog, new ArrayList<ActionEnum>());
                    adapter = actionAdapter;
                    break;
                case SHORTCUT:
                    if (shortcutAdapter == null)
                        shortcutAdapter = new AddShortcutArrayAdapter(dialog);
                    adapter = shortcutAdapter;
                    break;
                case LAUNCHPAD:
                    if (launchpadAdapter == null)
                        launchpadAdapter = new AddLaunchPadArrayAdapter(dialog);
                    adapter = launchpadAdapter;
                    break;
                default:
                    if (applicationAdapter == null)
                        applicationAdapter = new AddApplicationArrayAdapter(dialog, includeHomeApp);
                    adapter = applicationAdapter;
                    break;
            }
        }
        return adapter;
    }


    @Override
    public void setLaunchType(LaunchTypeEnum type){
        // The type is recorded only after the adapter is installed, so if building the adapter
        // throws, getLaunchType still reports the previous screen.
        setListAdapter(getAdapter(type));
        this.launchType = type;
    }

    public LaunchTypeEnum getLaunchType() {
        return launchType;
    }

    public void setListAdapter(ListAdapter adapter) {
        list.setAdapter(adapter);
        // The root view is the dialog layout before it is attached and the window's decor after.
        TextView title = (TextView) list.getRootView().findViewById(R.id.textViewTitle);
        // Every adapter returned by getAdapter must implement ClickableAdapter, or this cast
        // fails. The title text is resolved with the list's context.
        title.setText(((ClickableAdapter)adapter).getTitle(list.getContext()));
    }
 }
