/*
 * Binds folders to list rows, each with a lettered colour badge, an imported-folder marker and a
 * switch that selects the folder for the current launch. The selected ids come from the launch's
 * folder property. They are reloaded on every data refresh and written back through the listener
 * whenever a switch changes. Swaps go to FolderManager's static list, and swipe-to-undo rows come
 * from a separate undo layout.
 */
package com.ralvaria.folder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.github.dalmerel.roundedletterview.RoundedLetterView;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchPropertiesListener;
import com.ralvaria.gc.launch.LaunchPropertyKey;
import com.ralvaria.gc.util.IconResizer;
import com.ralvaria.launchpad.R;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.UndoAdapter;
import com.nhaarman.listviewanimations.util.Swappable;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FolderAdapter extends ArrayAdapter<Folder> implements UndoAdapter, Swappable {

	/**
	 * Layout inflater source for rows and undo rows.
	 */
	private Context context;
	private LaunchPropertiesListener launchPropertiesListener;
	/**
	 * Built once in the constructor and sized to 20dp, because setCompoundDrawables draws it only
	 * within its bounds.
	 */
	private Drawable linkIcon;
	/**
	 * Ids of the folders switched on. It is replaced on every notifyDataSetChanged and mutated by
	 * the row switches.
	 */
	private Set<Long> selectedFolders;

	/**
	 * Badge colours, picked by the title's first character modulo the array length (19 entries).
	 */
	private static final int COLORS[] = { 0xFFF44336, 0xFFE91E63, 0xFF9C27B0,
			0xFF673AB7, 0xFF3F51B5, 0xFF2196F3, 0xFF03A9F4, 0xFF00BCD4,
			0xFF009688, 0xFF4CAF50, 0xFF8BC34A, 0xFFCDDC39, 0xFFFFEB3B,
			0xFFFFC107, 0xFFFF9800, 0xFFFF5722, 0xFF795548, 0xFF9E9E9E,
			0xFF607D8B };

	public FolderAdapter(Context context, List<Folder> folders,
			LaunchPropertiesListener launchPropertiesListener) {
		super(context, R.layout.folder_row, R.id.label, folders);
		this.context = context;
		this.launchPropertiesListener = launchPropertiesListener;

		linkIcon = context.getResources().getDrawable(
				R.drawable.ic_link_grey600_48dp);
		int size = IconResizer.convertDp2Px(context, 20);
		linkIcon.setBounds(0, 0, size, size);

		// Loads selectedFolders before the first getView, which reads it for each row's switch.
		notifyDataSetChanged();
	}

	@Override
	public boolean hasStableIds() {
		// Row ids are folder ids, so the list can keep track of rows while items are dragged or
		// swapped.
		return true;
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getId();
	}

	@Override
	public void notifyDataSetChanged() {
		if (launchPropertiesListener != null) {
			// If the launch has no folder property yet, an empty set stands in so later
			// contains/add calls work.
			selectedFolders = launchPropertiesListener.getLaunch()
					.getProperty(LaunchPropertyKey.FOLDERS_KEY);
			if (selectedFolders == null) {
				selectedFolders = new HashSet<Long>();
			}
		}
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			row = inflater.inflate(R.layout.folder_row, parent, false);
		}

		TextView label = (TextView) row.findViewById(R.id.label);
		TextView summary = (TextView) row.findViewById(R.id.summary);
		RoundedLetterView icon = (RoundedLetterView) row.findViewById(R.id.icon);

		final Folder folder = getItem(position);

		// For example, a folder "Work" with 3 items gives "Work (3)".
		String title = folder.getName() + " (" + folder.getItems().size() + ")";
		char firstChar = title.charAt(0);
		icon.setTitleText(String.valueOf(firstChar));
		// For example, 'W' is 87, and 87 % 19 = 11, which picks 0xFFCDDC39. The same first letter
		// always gives the same colour.
		icon.setBackgroundColor(COLORS[firstChar % COLORS.length]);
		icon.setTitleSize(56);

		label.setText(title);
		if (folder.isImported()) {
			summary.setVisibility(View.VISIBLE);
			summary.setCompoundDrawables(linkIcon, null, null, null);
			summary.setText(R.string.app_gesture_control);
		}
		else {
			// INVISIBLE rather than GONE, so rows keep the same height whether or not the summary
			// shows.
			summary.setVisibility(View.INVISIBLE);
		}

		Switch selectionSwitch = (Switch) row.findViewById(R.id.switch1);
		// A recycled row still holds the listener of the folder it showed before.
		selectionSwitch.setOnCheckedChangeListener(null);
		// This is set while no listener is attached, so binding a row never changes
		// selectedFolders.
		selectionSwitch.setChecked(selectedFolders.contains(folder.getId()));
		selectionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton btn, boolean checked) {
				// Acts only when the set disagrees with the switch, so a repeated state does not
				// trigger a property write.
				if (selectedFolders.contains(folder.getId()) != checked) {
					if (checked) {
						selectedFolders.add(folder.getId());
					}
					else {
						selectedFolders.remove(folder.getId());
					}
					notifyFolderChangeListener();
				}
			}
		});

		return row;
	}

	@Override
	public void swapItems(int pos1, int pos2) {
		// Changes only FolderManager's in-memory order; nothing is saved here.
		FolderManager.swapItems(pos1, pos2);
		notifyDataSetChanged();
	}

	@NonNull
	@Override
	public View getUndoView(int position, View convertView, @NonNull ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// A recycled undo view is returned unchanged, since the layout has no per-item
			// content.
			view = LayoutInflater.from(context).inflate(R.layout.undo_row, parent, false);
		}
		return view;
	}

	@NonNull
	@Override
	public View getUndoClickView(@NonNull View view) {
		return view.findViewById(R.id.undo_row_undobutton);
	}

	/**
	 * Stores the set as the launch's folder property, then hands the launch to the listener. It
	 * does nothing without a listener.
	 */
	public void notifyFolderChangeListener() {
		if (launchPropertiesListener != null) {
			Launch launch = launchPropertiesListener.getLaunch();
			launch.setProperty(LaunchPropertyKey.FOLDERS_KEY, selectedFolders);
			launchPropertiesListener.onChange(launch);
		}
	}
}
