/*
 * Lists every action constant in the add-launch dialog and turns a tap into an ACTION launch
 * handed back to the dialog. Rows whose minimum SDK is above the device's are disabled and marked
 * with an alert icon. The list passed in is cleared and refilled by the constructor and then
 * serves as the adapter's backing data. Back returns the dialog to the launch-type chooser.
 */
package com.ralvaria.gc.launch;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvaria.hidesoftkeys.R;
import com.ralvaria.gc.util.IconResizer;
import com.ralvaria.gc.util.VersionUtil;

import java.util.Arrays;
import java.util.List;

public class AddActionArrayAdapter extends ArrayAdapter<ActionEnum> implements ClickableAdapter {

    private Activity activity;
    private AddLaunchDialogFragment dialog;
    private List<ActionEnum> items;

    public AddActionArrayAdapter(Activity activity, AddLaunchDialogFragment dialog, List<ActionEnum> items) {
        super(activity, android.R.layout.simple_spinner_item, getItems(activity, items));
        this.activity = activity;
        this.dialog = dialog;
        this.items = items;
    }

    /**
     * This mutates the caller's list in place, so any earlier contents are discarded and the
     * caller sees the full action set, in declaration order.
     */
    private static List<ActionEnum> getItems(Context context, List<ActionEnum> items) {
        items.clear();
        items.addAll(Arrays.asList(ActionEnum.values()));
        return items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        if(row==null)
        {
            LayoutInflater inflater=activity.getLayoutInflater();
            row=inflater.inflate(R.layout.add_launch_row, parent, false);
        }

        ActionEnum rowData = getItem(position);

        IconResizer resizer = new IconResizer(activity);

        TextView text=(TextView)row.findViewById(R.id.label);
        text.setText(rowData.getTitle());
        // Rows are recycled, so the enabled branch must clear the drawable, or a reused row would
        // keep the alert icon.
        if (!this.isEnabled(position)) {
            text.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_dialog_alert, 0);
        }
        else {
            text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        ImageView icon=(ImageView)row.findViewById(R.id.icon);
        icon.setImageDrawable(resizer.createIconThumbnail(activity.getResources().getDrawable(rowData.getListIcon())));

        return row;
    }

    @Override
    public boolean isEnabled(int position) {
        ActionEnum rowData = getItem(position);
        // For example, GOOGLE_NOW_TAP has minSdk M (23), so when VersionUtil.getSdk() returns 19
        // the row is disabled and the list does not deliver its clicks.
        return (rowData.getMinSdk() <= VersionUtil.getSdk());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ActionEnum rowData = getItem(position);
        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(rowData);
        dialog.onAddLaunchResult(launch);
        dialog.dismiss();
    }

    @Override
    public void onBack(DialogFragment dialog, AdapterManager adapterManager) {
        adapterManager.setLaunchType(null);
    }

    @Override
    public CharSequence getTitle(Context context) {
        return context.getText(R.string.select_an_action);
    }

}
