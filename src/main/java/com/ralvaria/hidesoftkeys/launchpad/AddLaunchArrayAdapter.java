/*
 * Lists the kinds of launch a user may add and acts on the one picked. getItems builds the rows
 * from every LaunchTypeEnum value. It always drops LAUNCHPAD, and also drops SHORTCUT and
 * APPLICATION when hideApplications is set. getView draws each row with the type's title and a
 * fixed drawable per type. A click on EMPTY ends the dialog with an EMPTY Launch, ICON opens a PNG
 * picker through the activity, and any other type is handed to the AdapterManager; back simply
 * dismisses the dialog.
 */
package com.ralvaria.hidesoftkeys.launchpad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvaria.hidesoftkeys.OnResultEnum;
import com.ralvaria.hidesoftkeys.R;
import com.ralvaria.hidesoftkeys.util.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AddLaunchArrayAdapter extends ArrayAdapter<LaunchTypeEnum> implements ClickableAdapter {
	private Activity activity;
	private AdapterManager manager;
	private AddLaunchDialog dialog;

	public AddLaunchArrayAdapter(Activity activity, AddLaunchDialog dialog, AdapterManager manager, boolean hideApplications) {
		// getItems is static because it runs inside the super call, before any field of this
		// object exists.
		super(activity, android.R.layout.simple_spinner_item, getItems(hideApplications));
		this.activity = activity;
		this.manager = manager;
		this.dialog = dialog;
	}

	private static List<LaunchTypeEnum> getItems(boolean hideApplications) {
		// Copied into an ArrayList because the list from Arrays.asList is fixed-size and its
		// remove would throw UnsupportedOperationException.
		List<LaunchTypeEnum> items = new ArrayList<LaunchTypeEnum>(Arrays.asList(LaunchTypeEnum.values()));
		if (hideApplications) {
			items.remove(LaunchTypeEnum.SHORTCUT);
			items.remove(LaunchTypeEnum.APPLICATION);
		}
		items.remove(LaunchTypeEnum.LAUNCHPAD);
		return items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		  View row = convertView;
		  // A recycled row is reused as is; only a null convertView costs an inflate.
		  if(row == null) {
		    LayoutInflater inflater = this.activity.getLayoutInflater();
		    row = inflater.inflate(R.layout.abc_action_bar_view_list_nav_layout, parent, false);
		  }
		  LaunchTypeEnum rowData = this.getItem(position);

		  TextView text = (TextView)row.findViewById(R.id.textView);
		  text.setText(rowData.getTitle());
		  ImageView icon = (ImageView)row.findViewById(R.id.imageView);
		  switch (rowData) {
			case LAUNCHPAD: icon.setImageResource(R.drawable.abc_switch_track_mtrl_alpha); break;
			case ACTION: icon.setImageResource(R.drawable.abc_list_selector_holo_dark); break;
			case SHORTCUT: icon.setImageResource(R.drawable.abc_textfield_activated_mtrl_alpha); break;
			case APPLICATION: icon.setImageResource(R.drawable.abc_list_selector_holo_light); break;
			case ICON: icon.setImageResource(R.drawable.abc_tab_indicator_mtrl_alpha); break;
			case EMPTY: icon.setImageResource(R.drawable.abc_tab_indicator_material); break;
		  }
		  return row;
		}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		LaunchTypeEnum rowData = this.getItem(position);
		if (rowData == LaunchTypeEnum.EMPTY) {
			Launch launch = new Launch(LaunchTypeEnum.EMPTY);
			dialog.setResult(launch);
			dialog.dismiss();
		} else if (rowData == LaunchTypeEnum.ICON) {
			// getCurrentLaunch is null when no result listener is registered, so with no listener
			// the toast is shown too.
			if (dialog.getCurrentLaunch() == null || dialog.getCurrentLaunch().getType() == LaunchTypeEnum.EMPTY) {
				ToastUtil.showToast(getContext(), getContext().getString(R.color.primary_text_disabled_material_dark));
			} else {
				Intent imageIntent =
						 new Intent(Intent.ACTION_GET_CONTENT);
						imageIntent.setType("image/png");
						// The request code is the ordinal of SELECT_ICON, and the result comes
						// back to the activity rather than to this adapter, since the dialog is
						// dismissed right after.
						activity.startActivityForResult(imageIntent, OnResultEnum.SELECT_ICON.ordinal());
				dialog.dismiss();
			}
		} else {
			manager.setLaunchType(rowData);
		}
	}

	@Override
	public void onBack(Dialog dialog, AdapterManager manager) {
		dialog.dismiss();
	}

	@Override
	public CharSequence getTitle(Context context) {
		return context.getText(2131230849);
	}

}
