/*
 * Lists the installed apps that have a launcher entry, optionally together with home-screen
 * activities, sorted by label, for the add-launch dialog. Each row shows the label and a thumbnail
 * of the app icon. A tap builds an APPLICATION launch, passes it to the dialog and closes it, and
 * back returns to the launch-type chooser.
 */
package com.ralvaria.hidesoftkeys.launchpad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvaria.hidesoftkeys.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AddApplicationArrayAdapter extends ArrayAdapter<ResolveInfo> implements ClickableAdapter{

    private Activity activity;
    private AddLaunchDialog dialog;
    private boolean includeHomeApp;

    public AddApplicationArrayAdapter(Activity activity, AddLaunchDialog dialog, boolean includeHomeApp) {
        super(activity, android.R.layout.simple_spinner_item, getApplicationList(activity, includeHomeApp));
        this.activity = activity;
        this.dialog = dialog;
        this.includeHomeApp = includeHomeApp;
    }

    private static List<ResolveInfo> getApplicationList(Context context, boolean includeHomeApp) {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Resolved with no flags, so every activity matching MAIN plus LAUNCHER is returned, one
        // entry per activity rather than per package.
        List <ResolveInfo> result = context.getPackageManager().queryIntentActivities(mainIntent, 0);

        if (includeHomeApp) {
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            // Home activities are appended to the same list before sorting, so they end up
            // interleaved with the apps by label rather than kept at the end.
            result.addAll(context.getPackageManager().queryIntentActivities(homeIntent, 0));
        }

        return sort(result, context);
    }

    private static List<ResolveInfo> sort(List <ResolveInfo> data, final Context context) {
        Collections.sort(data, new Comparator<ResolveInfo>() {
            @Override
            public int compare(ResolveInfo arg0, ResolveInfo arg1) {
                // The comparison ignores case, so "maps" and "Mail" order as Mail then maps.
                // Labels are loaded again on each comparison.
                return getLabel(arg0, context).toString().compareToIgnoreCase(getLabel(arg1, context).toString());
            }
        });
        return data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        if(row==null)
        {
            LayoutInflater inflater=activity.getLayoutInflater();
            row=inflater.inflate(R.layout.abc_action_bar_view_list_nav_layout, parent, false);
        }

        ResolveInfo appResolveInfo = getItem(position);
        TextView listItem=(TextView)row.findViewById(R.id.textView1);
        listItem.setText(getLabel(appResolveInfo, activity));

        IconResizer resizer = new IconResizer(activity);

        ImageView icon=(ImageView)row.findViewById(R.id.icon);
        // A null item, which getLabel shows as <empty>, gets a framework alert frame instead of an
        // app icon.
        if (appResolveInfo != null)
            icon.setImageDrawable(resizer.createIconThumbnail(appResolveInfo.loadIcon(activity.getPackageManager())));
        else
            icon.setImageResource(android.R.drawable.alert_dark_frame);

        return row;
    }

    /**
     * Falls back to the activity class name when the package manager yields no label, so the
     * comparator's toString call has a value to work on.
     */
    private static CharSequence getLabel (ResolveInfo res, Context context) {
        CharSequence label;
        if (res==null) {
            label = "<empty>";
        } else {
            label = res.loadLabel(context.getPackageManager());
            if (label == null) label = res.activityInfo.name;
        }
        return label;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ResolveInfo rowData = getItem(position);
        Launch launch = new Launch(LaunchTypeEnum.APPLICATION);
        launch.setApplication(activity, rowData);
        dialog.setResult(launch);
        dialog.dismiss();
    }

    @Override
    public void onBack(Dialog dialog, AdapterManager adapterManager) {
        adapterManager.setLaunchType(null);
    }

    @Override
    public CharSequence getTitle(Context context) {
        return context.getText(R.string.select_an_application);
    }

}
