package com.ralvaria.gc.launch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvaria.hidesoftkeys.R;
import com.ralvaria.hidesoftkeys.util.VersionUtil;

import java.util.Arrays;
import java.util.List;

public class AddActionArrayAdapter extends ArrayAdapter<ActionEnum> implements ClickableAdapter {

    private Activity activity;
    private AddLaunchDialog dialog;
    private List<ActionEnum> items;
    private ActionGroupEnum actionGroup;

    public AddActionArrayAdapter(Activity activity, AddLaunchDialog dialog, ActionGroupEnum actionGroup, List<ActionEnum> items) {
        super(activity, android.R.layout.simple_spinner_item, getItems(activity, items, actionGroup));
        this.activity = activity;
        this.dialog = dialog;
        this.items = items;
        this.actionGroup = actionGroup;
    }

    private static List<ActionEnum> getItems(Context context, List<ActionEnum> items, ActionGroupEnum actionGroup) {
        items.clear();
        items.addAll(Arrays.asList(ActionEnum.values()));
        return items;
    }

    public void setActionGoup(ActionGroupEnum actionGroup) {
        getItems(activity, items, actionGroup);
        this.actionGroup = actionGroup;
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

        ActionEnum rowData = getItem(position);

        IconResizer resizer = new IconResizer(activity);

        TextView text=(TextView)row.findViewById(R.id.textView1);
        text.setText(rowData.getTitle());
        if (!this.isEnabled(position)) {
            text.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_dialog_alert, 0);
        }
        else {
            text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        ImageView icon=(ImageView)row.findViewById(R.id.icon);
        icon.setImageDrawable(resizer.createIconThumbnail(activity.getResources().getDrawable(rowData.getIcon())));

        return row;
    }

    @Override
    public boolean isEnabled(int position) {
        ActionEnum rowData = getItem(position);
        return (rowData.getMinSdk() <= VersionUtil.getSdk());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ActionEnum rowData = getItem(position);
        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(rowData);
        dialog.setResult(launch);
        dialog.dismiss();
    }

    @Override
    public void onBack(Dialog dialog, AdapterManager adapterManager) {
        adapterManager.setLaunchType(null);
    }

    @Override
    public CharSequence getTitle(Context context) {
        return context.getText(R.string.select_an_action);
    }

}
