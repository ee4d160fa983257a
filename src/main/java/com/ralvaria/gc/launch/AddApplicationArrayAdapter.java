/*
 * Lists activities that can be launched for the add-launch dialog: those that show in the app
 * launcher, plus home-screen activities when the flag is set. They are queried from the package
 * manager and sorted by label, ignoring case. getView shows each entry's label and a resized icon.
 * Tapping an entry builds an APPLICATION Launch from it, hands it to the dialog's
 * onAddLaunchResult and dismisses the dialog. Back sets the manager's type to null, the same value
 * the dialog passes when it first fills its list.
 */
package com.ralvaria.gc.launch;

import android.app.DialogFragment;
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

import com.ralvaria.gc.util.IconResizer;
import com.ralvaria.launchpad.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Add application launch.
 */
public class AddApplicationArrayAdapter extends ArrayAdapter<ResolveInfo> implements ClickableAdapter
{
    /** Dialog. */
    private AddLaunchDialogFragment dialog;
    /** Include home application. */
    private boolean includeHomeApp;
    
    /**
     * Constructor.
     */
    public AddApplicationArrayAdapter(AddLaunchDialogFragment dialog, boolean includeHomeApp)
    {
        // The list is built by a static helper inside the super call, before the fields are
        // assigned, so the activity and flag are passed in directly. The stock layout given here
        // is never used for rows, because getView always inflates add_launch_row.
        super(dialog.getActivity(), android.R.layout.simple_spinner_item, getApplicationList(dialog.getActivity(), includeHomeApp));
        this.dialog = dialog;
        this.includeHomeApp = includeHomeApp;
    }
    
    /**
     * Get application list.
     * 
     * @param context Context.
     * @return List.
     */
    private static List<ResolveInfo> getApplicationList(Context context, boolean includeHomeApp)
    {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Flags of 0 ask for no extra matching options; the result holds one ResolveInfo per
        // activity that declares MAIN with the LAUNCHER category.
        List<ResolveInfo> result = context.getPackageManager().queryIntentActivities(mainIntent, 0);
        if (includeHomeApp)
        {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            // Home activities are appended to the launcher results without removing repeats, so an
            // activity that declares both categories is listed twice.
            result.addAll(context.getPackageManager().queryIntentActivities(intent, 0));
        }
        return sort(result, context);
    }

    /**
     * Sort items.
     * 
     * @param data Data.
     * @param context Context.
     * @return Sorted list.
     */
    private static List<ResolveInfo> sort(List<ResolveInfo> data, final Context context)
    {
        // Sorts the list in place and returns that same list. For labels "camera", "Browser" and
        // "alarm" the order becomes alarm, Browser, camera, because case is ignored.
        Collections.sort(
            data,
            new Comparator<ResolveInfo>()
            {
                @Override
                public int compare(ResolveInfo lhs, ResolveInfo rhs)
                {
                    String s0 = getLabel(lhs, context).toString();
                    String s1 = getLabel(rhs, context).toString();
                    return s0.compareToIgnoreCase(s1);
                }
            }
        );
        return data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Get view.
        View row = convertView;

        // Create view.
        if (row == null)
        {
            LayoutInflater inflater = dialog.getActivity().getLayoutInflater();
            // Inflate only when the ListView offers no recycled row; attachToRoot is false because
            // the ListView adds the row itself.
            row = inflater.inflate(R.layout.add_launch_row, parent, false);
        }

        // Get application.
        ResolveInfo appResolveInfo = getItem(position);

        // Set text.
        TextView label = (TextView) row.findViewById(R.id.label);
        label.setText(getLabel(appResolveInfo, dialog.getActivity()));

        // Set icon.
        IconResizer resizer = new IconResizer(dialog.getActivity());
        ImageView image = (ImageView) row.findViewById(R.id.icon);
        // A null item gets a system placeholder image instead of a package icon.
        if (appResolveInfo != null)
        {
            image.setImageDrawable(
                resizer.createIconThumbnail(appResolveInfo.loadIcon(dialog.getActivity().getPackageManager()))
            );
        }
        else
        {
            image.setImageResource(android.R.drawable.alert_dark_frame);
        }

        return row;
    }

    /**
     * Returns application label.
     * 
     * @param info Resolve info.
     * @param context Context.
     * @return Label, activity name if there is no label, "&lt;empty&gt;" if info is null.
     */
    private static CharSequence getLabel(ResolveInfo info, Context context)
    {
        CharSequence label;
        if (info == null)
        {
            label = "<empty>";
        }
        else
        {
            // loadLabel resolves the label through the package manager; the activity's class name
            // is the fallback when it returns null.
            label = info.loadLabel(context.getPackageManager());
            if (label == null)
            {
                label = info.activityInfo.name;
            }
        }
        return label;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Get data.
        ResolveInfo rowData = getItem(position);

        // Launch.
        Launch launch = new Launch(LaunchTypeEnum.APPLICATION);
        // The Launch is filled from the chosen ResolveInfo using the activity as context; the
        // dialog passes it on to its own listener, if one is set.
        launch.setApplication(dialog.getActivity(), rowData);
        dialog.onAddLaunchResult(launch);

        // Dismiss.
        dialog.dismiss();
    }

    /**
     * Unlike the first screen, back here does not close the dialog; it returns the manager to the
     * null type.
     */
    @Override
    public void onBack(DialogFragment dialog, AdapterManager manager)
    {
        // Open previous screen.
        manager.setLaunchType(null);
    }

    @Override
    public CharSequence getTitle(Context context)
    {
        return context.getText(R.string.title_add_application);
    }
}
