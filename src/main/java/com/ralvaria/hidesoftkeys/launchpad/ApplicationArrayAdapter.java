/*
 * Shows a caller-supplied list of ResolveInfo entries, sorted by label when the adapter is built,
 * each row with its label and a thumbnail of its icon. The drop-down view is the same row.
 */
package com.ralvaria.hidesoftkeys.launchpad;

import android.app.Activity;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvaria.hidesoftkeys.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ApplicationArrayAdapter extends ArrayAdapter<ResolveInfo> {
	private Activity activity;

	public ApplicationArrayAdapter(Activity activity,
			int applicationListItem, List<ResolveInfo> data) {
		// sort reorders the caller's list in place and returns it, so the caller sees the new
		// order.
		super(activity, applicationListItem, sort(data, activity));
		this.activity = activity;
	}
	
	private static List<ResolveInfo> sort(List<ResolveInfo> data, final Activity activity) {
        Collections.sort(data, new Comparator<ResolveInfo>() {

			@Override
			public int compare(ResolveInfo first, ResolveInfo second) {
				
				// compareTo is case-sensitive: "Zoom" sorts before "alarm" because upper-case
				// letters have lower code points.
				return getLabel(first, activity).toString().compareTo(getLabel(second, activity).toString());
			}
        	
        });
		return data;
	}
	
	/**
	 * A null item reads "<empty>", and a label that loads as null falls back to the activity class
	 * name.
	 */
	private static CharSequence getLabel(final ResolveInfo info, Activity activity) {
	    if (info == null) {
	        return "<empty>";
	    } else {
	        CharSequence label = info.loadLabel(activity.getPackageManager());
	        if (label == null) {
	            label = info.activityInfo.name;
	        }
	        return label;
	    }
	}
	
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
		  View row = convertView;
		  if(row == null) {
		    LayoutInflater inflater = this.activity.getLayoutInflater();
		    // The row layout is fixed here; the layout id given to the constructor only reaches
		    // the superclass.
		    row = inflater.inflate(R.layout.abc_action_menu_layout, parent, false);
		  }
	    final ResolveInfo appResolveInfo = getItem(position);
		TextView listItem = (TextView)row.findViewById(R.id.tv_listItem);
		listItem.setText(getLabel(appResolveInfo, activity));
		IconResizer resizer = new IconResizer(activity);

		ImageView image = (ImageView)row.findViewById(R.id.iv_listItem);
		// A null item shows a stock alert frame instead of an icon.
		if (appResolveInfo != null) {
			image.setImageDrawable(resizer.createIconThumbnail(appResolveInfo.loadIcon(activity.getPackageManager())));
		} else {
			image.setImageResource(android.R.drawable.alert_dark_frame);
		}

	    return row;
    }
    
    @Override
    public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
    	return getView(position, convertView, parent);
    }
}
