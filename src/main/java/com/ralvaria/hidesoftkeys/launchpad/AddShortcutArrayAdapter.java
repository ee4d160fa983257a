/*
 * Lists every activity that answers ACTION_CREATE_SHORTCUT, sorted by label without regard to
 * case, and runs the picked one's shortcut flow. A click records the pick and starts that exact
 * activity for result with the CREATE_SHORTCUT ordinal; the host must route the result back here,
 * as AddLaunchDialog.onActivityResult does. onActivityResult reads the shortcut extras, builds a
 * SHORTCUT Launch with the recorded pick, passes it to the dialog and dismisses it. Back sets the
 * manager's launch type to null.
 */
package com.ralvaria.hidesoftkeys.launchpad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvaria.hidesoftkeys.OnResultEnum;
import com.ralvaria.hidesoftkeys.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AddShortcutArrayAdapter extends ArrayAdapter<ResolveInfo> implements ClickableAdapter, CreateShortcutActivity.ResultReceiver {
	private Activity activity;
	private ResolveInfo selectedShortcut;
	private AddLaunchDialog dialog;

	public AddShortcutArrayAdapter(Activity activity, AddLaunchDialog dialog) {
		// getShortcutList is static because it runs inside the super call.
		super(activity, android.R.layout.simple_spinner_item, getShortcutList(activity));
		this.activity = activity;
		this.dialog = dialog;
	}
	
	private static List<ResolveInfo> getShortcutList(final Context context) {
	    final Intent shortcutIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT, null);
        
	    final List<ResolveInfo> result = context.getPackageManager().queryIntentActivities(shortcutIntent, 0);

	    // Sorts in place and reloads both labels on each comparison; for example "camera" sorts
	    // before "Clock" since case is ignored.
	    Collections.sort(result, new Comparator<ResolveInfo>(){
	        @Override
	        public int compare(final ResolveInfo lhs, final ResolveInfo rhs) {
	            final String label1 = getLabel(lhs, context).toString();
	            final String label2 = getLabel(rhs, context).toString();

	            return label1.compareToIgnoreCase(label2);
	        }
	    });

	    return result;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		  View row = convertView;
		  if(row == null) {
		    LayoutInflater inflater = this.activity.getLayoutInflater();
		    row = inflater.inflate(R.layout.abc_action_bar_view_list_nav_layout, parent, false);
		  }
	    final ResolveInfo appResolveInfo = getItem(position);
		TextView listItem = (TextView)row.findViewById(R.id.textView);
		listItem.setText(getLabel(appResolveInfo, activity));
		// A new IconResizer is built for every row drawn.
		IconResizer resizer = new IconResizer(activity);

		ImageView image = (ImageView)row.findViewById(R.id.imageView);
		if (appResolveInfo != null) {
			image.setImageDrawable(resizer.createIconThumbnail(appResolveInfo.loadIcon(activity.getPackageManager())));
		} else {
			image.setImageResource(android.R.drawable.alert_dark_frame);
		}
		  
		return row;
		}

/**
 * A null item reads "<empty>", and an activity whose label loads as null falls back to its class
 * name.
 */
private static CharSequence getLabel(final ResolveInfo info, final Context context) {
	    if (info == null) {
	        return "<empty>";
	    } else {
	        CharSequence label = info.loadLabel(context.getPackageManager());
	        if (label == null) {
	            label = info.activityInfo.name;
	        }
	        return label;
	    }
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ResolveInfo rowData = this.getItem(position);
		// Kept for onActivityResult, which attaches it to the Launch; a later click replaces it.
		this.selectedShortcut = rowData;
		Intent shortcutIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
		// The explicit component makes only the picked activity handle the request.
		shortcutIntent.setClassName(rowData.activityInfo.packageName, rowData.activityInfo.name);
		activity.startActivityForResult(shortcutIntent, OnResultEnum.CREATE_SHORTCUT.ordinal());
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Any result other than RESULT_OK, such as a cancel, changes nothing and leaves the dialog
        // open.
        if (resultCode == Activity.RESULT_OK) {
			Intent shortcut = (Intent)data.getExtras().getParcelable(Intent.EXTRA_SHORTCUT_INTENT);
			Intent.ShortcutIconResource icon = (Intent.ShortcutIconResource)data.getExtras().getParcelable(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
			Bitmap iconBitmap = null;
			// The bitmap is read only when no icon resource came back, so at most one of icon and
			// iconBitmap is set.
			if (icon == null) {	
				iconBitmap = (Bitmap)data.getExtras().getParcelable("android.intent.extra.shortcut.ICON");
			}
			String title = data.getExtras().getString(Intent.EXTRA_SHORTCUT_NAME);
			Launch launch = new Launch(LaunchTypeEnum.SHORTCUT);
			launch.setShortcut(activity, selectedShortcut, title, shortcut, icon, iconBitmap);
			dialog.setResult(launch);
			dialog.dismiss();
		}

	}

	@Override
	public void onBack(Dialog dialog, AdapterManager manager) {
		// Back returns the manager to a null type instead of closing the dialog.
		manager.setLaunchType(null);
		
	}

	@Override
	public CharSequence getTitle(Context context) {
		return context.getText(2131230850);
	}

}
