package com.ralvaria.gc.launch;

import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayList;

public class AdapterManagerImpl implements AdapterManager {

    private AddLaunchArrayAdapter launchAdapter;
    private AddActionArrayAdapter actionAdapter;
    private AddApplicationArrayAdapter applicationAdapter;
    private AddShortcutArrayAdapter shortcutAdapter;
    private AddLaunchDialog dialog;
    private AdapterView<ListAdapter> list;
    private boolean includeHomeApp;
    private boolean hideApplications;

    public AdapterManagerImpl(AddLaunchDialog dialog, AdapterView<ListAdapter> list, boolean includeHomeApp) {
        this.list = list;
        this.dialog = dialog;
        this.includeHomeApp = includeHomeApp;
    }

    public ListAdapter getAdapter(LaunchTypeEnum launchType) {
        ListAdapter adapter;
        if (launchType == null) {
            if (launchAdapter == null)
                launchAdapter = new AddLaunchArrayAdapter(dialog.getOwnerActivity(), dialog, this, hideApplications);
            adapter = launchAdapter;
        }
        else {
            switch (launchType) {
                case APPLICATION:
                    if (applicationAdapter == null)
                        applicationAdapter = new AddApplicationArrayAdapter(dialog.getOwnerActivity(), dialog, includeHomeApp);
                    adapter = applicationAdapter;
                    break;
                case ACTION:
                    if (actionAdapter == null)
                        actionAdapter = new AddActionArrayAdapter(dialog.getOwnerActivity(), dialog, null, new ArrayList<ActionEnum>());
                    adapter = actionAdapter;
                    break;
                case SHORTCUT:
                    if (shortcutAdapter == null)
                        shortcutAdapter = new AddShortcutArrayAdapter(dialog.getOwnerActivity(), dialog);
                    adapter = shortcutAdapter;
                    break;
                default:
                    if (applicationAdapter == null)
                        applicationAdapter = new AddApplicationArrayAdapter(dialog.getOwnerActivity(), dialog, includeHomeApp);
                    adapter = applicationAdapter;
                    break;
            }
        }
        return adapter;
    }


    @Override
    public void setLaunchType(LaunchTypeEnum type){
        setListAdapter(getAdapter(type));
    }

    public void setListAdapter(ListAdapter adapter) {
        list.setAdapter(adapter);
        dialog.setTitle(((ClickableAdapter)adapter).getTitle(dialog.getContext()));
    }

    public void setHideApplications(boolean hide) {
        this.hideApplications = hide;
    }
 }
