/*
 * Screen listing activities that answer ACTION_CREATE_SHORTCUT, sorted by label with case ignored.
 * Choosing one remembers it and starts that activity for a result under getActivityResultId. The
 * dialog routes the matching result back to onActivityResult here. That method builds a SHORTCUT
 * Launch from the returned intent, name and icon together with the remembered entry, reports it
 * and dismisses. The selection is kept in this instance between the click and the result.
 */
package com.ralvaria.gc.launch;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.Intent.ShortcutIconResource;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvaria.gc.util.ActivityResultReceiver;
import com.ralvaria.gc.util.IconResizer;
import com.ralvaria.launchpad.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Add shortcut.
 */
public class AddShortcutArrayAdapter extends ArrayAdapter<ResolveInfo> implements ClickableAdapter, ActivityResultReceiver
{
    /** Dialog. */
    private AddLaunchDialogFragment dialog;

    /** Selected shortcut. */
    private ResolveInfo selectedShortcut;
    
    /**
     * Constructor.
     */
    public AddShortcutArrayAdapter(AddLaunchDialogFragment dialog)
    {
        // The list is built by a static helper inside the super call, so it receives the activity
        // directly rather than reading the field.
        super(dialog.getActivity(), android.R.layout.simple_spinner_item, getShortcutList(dialog.getActivity()));
        this.dialog = dialog;
    }
    
    /**
     * Get shortcut list.
     * 
     * @param context Context.
     * @return List.
     */
    private static List<ResolveInfo> getShortcutList(final Context context)
    {
        Intent shortcutIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT, null);
        // Flags of 0 ask for no extra matching options; each ResolveInfo is one activity that can
        // create a shortcut.
        List<ResolveInfo> result = context.getPackageManager().queryIntentActivities(shortcutIntent, 0);
        
        // Sort.
        Collections.sort(
            result,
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
        return result;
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
            // Inflate only when no recycled row is offered; the ListView attaches the row itself.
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
            // The activity's class name is the fallback when the package manager returns no label.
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
        // Kept for onActivityResult, which passes it to the Launch together with the returned
        // data.
        selectedShortcut = rowData;

        // Get shortcut intent.
        Intent shortcutIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
        // Explicit component, so only the chosen activity receives the request.
        shortcutIntent.setClassName(rowData.activityInfo.packageName, rowData.activityInfo.name);
        // Started through the fragment, so the result arrives at the dialog's onActivityResult,
        // which forwards it here when the request code matches.
        dialog.startActivityForResult(shortcutIntent, getActivityResultId());
    }

    /**
     * Only RESULT_OK builds a launch; any other result code leaves the dialog open on this list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Add shortcut.
        if (resultCode == Activity.RESULT_OK)
        {
            // Get extras.
            Intent shortcut = (Intent)data.getExtras().getParcelable(Intent.EXTRA_SHORTCUT_INTENT);
            // An icon resource is preferred; the bitmap extra is read only when no resource came
            // back, so at most one of icon and iconBitmap is non-null.
            ShortcutIconResource icon = (ShortcutIconResource)data.getExtras().getParcelable(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
            Bitmap iconBitmap = null;
            if (icon == null)
            {
                iconBitmap = (Bitmap)data.getExtras().getParcelable(Intent.EXTRA_SHORTCUT_ICON);
            }
            String title = data.getExtras().getString(Intent.EXTRA_SHORTCUT_NAME);

            // Set shortcut.
            Launch launch = new Launch(LaunchTypeEnum.SHORTCUT);
            // Uses the entry stored by onItemClick, so that click must come before this result.
            launch.setShortcut(dialog.getActivity(), selectedShortcut, title, shortcut, icon, iconBitmap);
            dialog.onAddLaunchResult(launch);

            // Dismiss.
            dialog.dismiss();
        }
    }
    
    @Override
    public int getActivityResultId()
    {
        // Request code for the shortcut activity; it must differ from
        // AddLaunchDialogFragment.ICON_RESULT_ID, because the dialog tests this id first.
        return 111000;
    }
    
    /**
     * Back does not close the dialog here; it returns the manager to the null type.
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
        return context.getText(R.string.title_add_shortcut);
    }
}
