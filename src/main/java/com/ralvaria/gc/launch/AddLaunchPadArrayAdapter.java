/*
 * Screen that lists every LaunchpadTypeEnum value in declaration order. Each row is labelled from
 * the value's message string resource and shows the same resized module icon. Picking one builds a
 * LAUNCHPAD Launch whose POSITION property is the chosen value, reports it to the dialog and
 * dismisses it. Back returns the manager to the null type.
 */
package com.ralvaria.gc.launch;

import android.app.DialogFragment;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvaria.gc.launchpad.LaunchpadTypeEnum;
import com.ralvaria.gc.util.IconResizer;
import com.ralvaria.launchpad.R;

/**
 * Add launch pad.
 */
public class AddLaunchPadArrayAdapter extends ArrayAdapter<LaunchpadTypeEnum> implements ClickableAdapter
{
    /** Dialog. */
    private AddLaunchDialogFragment dialog;
    
    /**
     * Constructor.
     */
    public AddLaunchPadArrayAdapter(AddLaunchDialogFragment dialog)
    {
        // All enum values are shown; nothing is filtered out.
        super(dialog.getActivity(), android.R.layout.simple_spinner_item, LaunchpadTypeEnum.values());
        this.dialog = dialog;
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
            row = inflater.inflate(R.layout.add_launch_row, parent, false);
        }
        
        // Get row data.
        LaunchpadTypeEnum rowData = getItem(position);
        
        IconResizer resizer = new IconResizer(dialog.getActivity());
        
        // Set title.
        TextView text = (TextView) row.findViewById(R.id.label);
        // getMessageKey has to be a string resource id, since getString resolves it.
        text.setText(dialog.getString(rowData.getMessageKey()));
        // isEnabled below returns true for every position, so the second branch runs and clears
        // any compound drawable left on a recycled row.
        if (!isEnabled(position))
        {
            text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_launchpad, 0);
        }
        else
        {
            text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        
        // Set image.
        ImageView icon = (ImageView) row.findViewById(R.id.icon);
        // Every row gets the same drawable, passed through createIconThumbnail before it is shown.
        icon.setImageDrawable(
            resizer.createIconThumbnail(dialog.getResources().getDrawable(R.drawable.ic_view_module_grey600_48dp))
        );
        
        return row;
    }
    
    @Override
    public boolean isEnabled(int position)
    {
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Get data.
        LaunchpadTypeEnum rowData = getItem(position);
        
        Launch launch = new Launch(LaunchTypeEnum.LAUNCHPAD);
        // The stored position is the row the user picked, unlike the first screen's fixed CENTER.
        launch.setProperty(LaunchPropertyKey.POSITION, rowData);
        dialog.onAddLaunchResult(launch);
        
        // Dismiss.
        dialog.dismiss();
    }

    @Override
    public void onBack(DialogFragment dialog, AdapterManager manager)
    {
        // Open previous screen.
        manager.setLaunchType(null);
    }

    @Override
    public CharSequence getTitle(Context context)
    {
        return context.getText(R.string.title_add_launchpad);
    }
}
