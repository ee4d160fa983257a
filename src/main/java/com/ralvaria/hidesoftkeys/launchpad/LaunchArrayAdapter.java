/*
 * Binds a list of Launch entries to rows of a given layout, filling each row's name text and icon
 * from the entry. Rows are reused when the list supplies one. The same rows also serve as
 * drop-down rows.
 */
package com.ralvaria.hidesoftkeys.launchpad;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvaria.hidesoftkeys.R;
import com.ralvaria.hidesoftkeys.util.SLF;

import java.util.List;

public class LaunchArrayAdapter extends ArrayAdapter<Launch> {

	private Activity activity;
	private int rowLayoutId;
	private IconResizer iconResizer;

	public LaunchArrayAdapter(Activity activity, int resource, List<Launch> objects) {
	    super(activity, resource, objects);
	    this.activity = activity;
	    this.rowLayoutId = resource;
	    
	    iconResizer = new IconResizer(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
	    if (view == null) {
	        LayoutInflater layoutInflater = activity.getLayoutInflater();
	        view = layoutInflater.inflate(rowLayoutId, parent, false);
	    }
	    
	    Launch rowData = getItem(position);
	    TextView textApp = (TextView)view.findViewById(R.id.textAppName);
	    ImageView actionIcon = (ImageView)view.findViewById(R.id.actionIcon);

	    try {
	    	textApp.setText(rowData.getTitle(activity));
	    } catch (Exception e) {
	    	SLF.e( "LaunchPad setText", e);
	    }
	    try {
	    		Drawable ickon = rowData.getIconDrawable(activity);
	    		ickon = iconResizer.createIconThumbnail(ickon);
	    		
		    	actionIcon.setImageDrawable(ickon);
	    } catch (Exception e) {
	    	SLF.e("LaunchPad setIcon", e);
	    }
		
	    return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Drop-down entries reuse the plain row layout and binding.
		return getView(position, convertView, parent);
	}
	
}
