package com.ralvaria.folder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.launchpad.R;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.UndoAdapter;
import com.nhaarman.listviewanimations.util.Swappable;

import java.util.List;

/**
 * Row adapter for the launches of one folder: each row shows the launch's icon and title. The icon
 * view is the drag handle, and a swap goes to FolderManager.swapFolderItems.
 */
public class FolderItemAdapter extends ArrayAdapter<Launch> implements UndoAdapter, Swappable {

	private Context context;
	private Folder folder;

	public FolderItemAdapter(Context context, Folder folder, List<Launch> items) {
		super(context, R.layout.folder_item_row, R.id.label, items);
		this.context = context;
		this.folder = folder;
	}

	@Override
	public boolean hasStableIds() {
		// Each launch object keeps its id while rows move, as drag and drop needs.
		return true;
	}

	@Override
	public long getItemId(int position) {
		return System.identityHashCode(getItem(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(context).inflate(R.layout.folder_item_row, parent, false);
		}

		TextView label = (TextView) row.findViewById(R.id.label);
		ImageView icon = (ImageView) row.findViewById(R.id.icon);

		Launch launch = getItem(position);
		// An EMPTY item is a row break of the launchpad.
		label.setText(launch.getType() == LaunchTypeEnum.EMPTY
				? context.getString(R.string.launchpad_new_line) : launch.getTitle(context));
		// Without an icon of its own the launch gets the grey placeholder.
		Drawable drawable = launch.getIconDrawable(context);
		if (drawable == null) {
			drawable = context.getResources().getDrawable(R.drawable.ic_android_grey600_48dp);
		}
		icon.setImageDrawable(drawable);

		return row;
	}

	@Override
	public void swapItems(int pos1, int pos2) {
		FolderManager.swapFolderItems(folder, pos1, pos2);
		notifyDataSetChanged();
	}

	@NonNull
	@Override
	public View getUndoView(int position, View convertView, @NonNull ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.undo_row, parent, false);
		}
		return view;
	}

	@NonNull
	@Override
	public View getUndoClickView(@NonNull View view) {
		return view.findViewById(R.id.undo_row_undobutton);
	}
}
