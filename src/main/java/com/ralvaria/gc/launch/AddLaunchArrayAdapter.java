/*
 * First screen of the add-launch dialog, with one row per launch type in enum declaration order,
 * minus the types the dialog hides. EMPTY, DEFAULT and LAUNCHPAD report a result to the dialog and
 * dismiss it straight away. ICON opens an image picker whose result the dialog itself handles, and
 * every other type switches the manager to that type's screen. Back from here closes the dialog.
 */
package com.ralvaria.gc.launch;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvaria.gc.launchpad.LaunchpadTypeEnum;
import com.ralvaria.launchpad.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * Add launch screen 1.
 */
public class AddLaunchArrayAdapter extends ArrayAdapter<LaunchTypeEnum> implements ClickableAdapter
{
    /** Dialog. */
    private AddLaunchDialogFragment dialog;
    /** Manager. */
    private AdapterManager manager;

    /**
     * Constructor.
     */
    public AddLaunchArrayAdapter(AddLaunchDialogFragment dialog, AdapterManager manager, Set<LaunchTypeEnum> hiddenLaunchTypeSet)
    {
        // The hidden set is applied once here; later changes to that set do not alter this
        // adapter's items.
        super(dialog.getActivity(), android.R.layout.simple_spinner_item, getItems(hiddenLaunchTypeSet));
        this.manager = manager;
        this.dialog = dialog;
    }

    /**
     * Returns all launch types.
     * 
     * @param hiddenLaunchTypeSet Hidden launch types.
     * @return Launch types.
     */
    private static List<LaunchTypeEnum> getItems(Set<LaunchTypeEnum> hiddenLaunchTypeSet)
    {
        // Copied into an ArrayList because the list from Arrays.asList is fixed-size and removeAll
        // would throw on it. Example: with hidden {DEFAULT, ICON} the list keeps every other value
        // in declaration order.
        List<LaunchTypeEnum> items = new ArrayList<LaunchTypeEnum>(Arrays.asList(LaunchTypeEnum.values()));
        items.removeAll(hiddenLaunchTypeSet);
        return items;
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
        LaunchTypeEnum rowData = getItem(position);

        // Set title.
        TextView text = (TextView) row.findViewById(R.id.label);
        // The dialog prefers a title set by its caller and falls back to the enum's own title.
        text.setText(dialog.getLaunchTypeTitle(rowData));

        // Set image.
        ImageView icon = (ImageView) row.findViewById(R.id.icon);
        // Types that reach the default case leave the row's image as it was, which for a recycled
        // row is the previous row's icon.
        switch (rowData)
        {
            case LAUNCHPAD:
                icon.setImageResource(R.drawable.ic_launchpad);
                break;
            case ACTION:
                icon.setImageResource(R.drawable.ic_actions);
                break;
            case SHORTCUT:
                icon.setImageResource(R.drawable.ic_shortcuts);
                break;
            case APPLICATION:
                icon.setImageResource(R.drawable.ic_applications);
                break;
            case EMPTY:
                icon.setImageResource(R.drawable.ic_remove_action);
                break;
            case ICON:
                icon.setImageResource(R.drawable.ic_select_icon);
                break;
            case DEFAULT:
                icon.setImageResource(R.drawable.ic_remove_circle_outline_grey600_48dp);
                break;
            default:
                break;
        }

        return row;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Get data.
        LaunchTypeEnum rowData = getItem(position);

        // EMPTY, ICON, DEFAULT and LAUNCHPAD are handled here; any other type goes to the final
        // branch, which asks the manager to show that type's screen.
        if (rowData == LaunchTypeEnum.EMPTY)
        {
            Launch launch = new Launch(LaunchTypeEnum.EMPTY);
            dialog.onAddLaunchResult(launch);
            dialog.dismiss();
        }
        else
        if (rowData == LaunchTypeEnum.ICON)
        {
            // Opens a content picker limited to PNG images. The dialog's onActivityResult receives
            // the pick under ICON_RESULT_ID, builds the ICON launch and dismisses, so this branch
            // does not dismiss.
            Intent imageIntent = new Intent(Intent.ACTION_GET_CONTENT);
            imageIntent.setType("image/png");
            dialog.startActivityForResult(imageIntent, AddLaunchDialogFragment.ICON_RESULT_ID);
        }
        else
        if (rowData == LaunchTypeEnum.DEFAULT)
        {
            // DEFAULT reports null rather than a Launch object.
            dialog.onAddLaunchResult(null);
            dialog.dismiss();
        }
        else
        if (rowData == LaunchTypeEnum.LAUNCHPAD)
        {
            Launch launch = new Launch(LaunchTypeEnum.LAUNCHPAD);
            // A launchpad chosen from this screen is fixed at the CENTER position;
            // AddLaunchPadArrayAdapter instead stores the position the user picks.
            launch.setProperty(LaunchPropertyKey.POSITION, LaunchpadTypeEnum.CENTER);
            dialog.onAddLaunchResult(launch);
            dialog.dismiss();
        }
        else
        {
            // Open next screen.
            manager.setLaunchType(rowData);
        }
    }

    /**
     * The parameter shadows the field of the same name; either way the dialog is closed because
     * there is no earlier screen.
     */
    @Override
    public void onBack(DialogFragment dialog, AdapterManager manager)
    {
        // Close dialog.
        dialog.dismiss();
    }

    @Override
    public CharSequence getTitle(Context context)
    {
        return context.getText(R.string.title_add_launch);
    }
}
