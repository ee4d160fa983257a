/*
 * Shows and edits the launches of one folder as a drag-and-drop list with swipe-to-dismiss and
 * undo. The plus button and taps on a row both open one shared add-launch dialog. The dialog's
 * listener is swapped each time, so a result either appends a launch or replaces the tapped one.
 * Every add, replace, move and dismissal is followed by FolderManager.save. setFolder must be
 * called before the fragment is attached, because onAttach and onCreateView read the folder
 * directly.
 */
package com.ralvaria.folder;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.ralvaria.gc.launch.AddLaunchDialogFragment;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gc.launch.OnAddLaunchResultListener;
import com.ralvaria.launchpad.R;
import com.ralvaria.showcase.fragment.AbstractFragmentWithHelp;
import com.ralvaria.showcase.target.Target;
import com.ralvaria.showcase.target.ViewTarget;
import com.ralvaria.slf.SLF;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.OnItemMovedListener;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.TouchViewDraggableManager;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.TimedUndoAdapter;

public class FolderItemsFragment extends AbstractFragmentWithHelp {

	/**
	 * Set through setFolder before attach. It must not be null, because the title and adapter are
	 * built from it.
	 */
	private Folder folder;
	private FolderItemAdapter adapter;
	private AddLaunchDialogFragment addLaunchDialogFragment;
	/**
	 * Kept as a field so the context-menu remove can route through the same dismiss-with-undo path
	 * as a swipe.
	 */
	private TimedUndoAdapter swipeUndoAdapter;

	public void setFolder(Folder folder) {
		this.folder = folder;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		setHasOptionsMenu(true);

		View rootView = inflater.inflate(
				R.layout.fragment_folder_manager, container, false);

		ImageButton plusButton =
				(ImageButton) rootView.findViewById(R.id.plus_button);
		plusButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SLF.d("PLUS click");
				// Created lazily and shared with the row-click handler, so the LAUNCHPAD type
				// stays hidden and the EMPTY title is set once.
				if (addLaunchDialogFragment == null) {
					addLaunchDialogFragment = new AddLaunchDialogFragment();
					addLaunchDialogFragment.hideLaunchType(LaunchTypeEnum.LAUNCHPAD);
					addLaunchDialogFragment.setLaunchTypeTitle(LaunchTypeEnum.EMPTY,
							getString(R.string.launchpad_new_line));
				}
				// The listener is replaced on every open, so the result goes to whichever action
				// opened the dialog last.
				addLaunchDialogFragment.setListener(new OnAddLaunchResultListener() {

					@Override
					public void onAddLaunchResult(Launch launch) {
						// An ICON result carries only icon data, with no item to attach it to, so
						// adding ignores it.
						if (launch.getType() != LaunchTypeEnum.ICON) {
							SLF.d("Add launch: " + launch.getType());
							folder.getItems().add(launch);
							adapter.notifyDataSetChanged();
							FolderManager.save(getActivity());
						}
					}
				});
				addLaunchDialogFragment.show(getFragmentManager(), "addLaunchDialogFragment");
			}
		});

		DynamicListView dynamicListView = (DynamicListView)
				rootView.findViewById(R.id.dynamiclistview);

		// The adapter wraps the folder's own item list, so changes to folder.getItems() show after
		// notifyDataSetChanged.
		adapter = new FolderItemAdapter(getActivity(), folder, folder.getItems());

		final Context context = getActivity().getApplicationContext();
		swipeUndoAdapter = new TimedUndoAdapter(adapter, getActivity(),
				new OnDismissCallback() {
					@Override
					public void onDismiss(@NonNull final ViewGroup listView,
							@NonNull final int[] reverseSortedPositions) {
						// Positions arrive highest first, so each removal leaves the lower ones
						// valid. For [5, 2], removing index 5 leaves index 2 pointing at the same
						// item.
						for (int position : reverseSortedPositions) {
							folder.remove(position);
						}
						adapter.notifyDataSetChanged();
						FolderManager.save(context);
					}
				});
		// The undo adapter is given the list it animates before it is installed as that list's
		// adapter.
		swipeUndoAdapter.setAbsListView(dynamicListView);
		dynamicListView.setAdapter(swipeUndoAdapter);

		dynamicListView.enableDragAndDrop();
		dynamicListView.enableSimpleSwipeUndo();
		// Dragging starts only from a touch on a row's icon view.
		dynamicListView.setDraggableManager(new TouchViewDraggableManager(R.id.icon));
		dynamicListView.setOnItemMovedListener(new OnItemMovedListener() {

			@Override
			public void onItemMoved(int pos1, int pos2) {
				// Only saves here, which persists the order already reached by the drag.
				FolderManager.save(getActivity());
			}
		});
		dynamicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Same lazy setup as the plus button, since either handler may open the dialog
				// first.
				if (addLaunchDialogFragment == null) {
					addLaunchDialogFragment = new AddLaunchDialogFragment();
					addLaunchDialogFragment.hideLaunchType(LaunchTypeEnum.LAUNCHPAD);
					addLaunchDialogFragment.setLaunchTypeTitle(LaunchTypeEnum.EMPTY,
							getString(R.string.launchpad_new_line));
				}
				addLaunchDialogFragment.setListener(new OnAddLaunchResultListener() {

					@Override
					public void onAddLaunchResult(Launch launch) {
						// An ICON result with data keeps the existing launch and changes only its
						// icon. Any other result replaces the item at that position outright.
						if (launch.getType() == LaunchTypeEnum.ICON && launch.getIconData() != null) {
							Launch oldLaunch = folder.getItems().get(position);
							oldLaunch.setIconData(launch.getIconData());
							launch = oldLaunch;
						}
						// position was captured when the row was tapped, and the list is assumed
						// unchanged while the dialog is open.
						folder.getItems().set(position, launch);
						adapter.notifyDataSetChanged();
						FolderManager.save(getActivity());
					}
				});
				addLaunchDialogFragment.show(getFragmentManager(), "addLaunchDialogFragment");
			}
		});
		// Long-pressing a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(dynamicListView);

		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Uses getActivity after super.onAttach, when the activity is set. The folder must already
		// be assigned.
		getActivity().getActionBar().setTitle(folder.getName());
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Adds the remove entry only for the list view, not for other views registered by the base
		// class.
		if (v.getId() == R.id.dynamiclistview) {
			MenuInflater inflater = getActivity().getMenuInflater();
			inflater.inflate(R.menu.folder_item_context_menu, menu);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean r = false;
		if (item.getItemId() == R.id.menu_context_remove) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
			// Dismissing through the undo adapter gives the same undo window and onDismiss save as
			// a swipe.
			swipeUndoAdapter.dismiss(info.position);
			r = true;
		}
		else {
			// Other menu entries are left to the base class.
			r = super.onContextItemSelected(item);
		}
		return r;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu,
			MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_help_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	protected void initHelp() {
		// The help overlay points at the plus button.
		Target target = new ViewTarget(R.id.plus_button, getActivity());
		addHelp(R.string.help_folder_item_title1, R.string.help_folder_item_message1, target);
	}
}
