package com.ralvaria.folder;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;

import com.ralvaria.gc.launch.LaunchPropertiesListener;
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

/**
 * Lists the folders of FolderManager. The plus button adds one, a row's switch selects it for the
 * listener's launchpad, a swipe removes one (with undo), dragging the icon reorders them and a
 * click opens the folder's items.
 */
public class FolderManagerFragment extends AbstractFragmentWithHelp {

	private LaunchPropertiesListener launchPropertiesListener;
	private FolderAdapter adapter;
	private TimedUndoAdapter swipeUndoAdapter;

	/**
	 * Must be called before the view is created; the rows' switches write into its launch.
	 */
	public void setLaunchPropertiesListener(LaunchPropertiesListener launchPropertiesListener) {
		this.launchPropertiesListener = launchPropertiesListener;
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
				showNewFolderDialog();
			}
		});

		DynamicListView dynamicListView = (DynamicListView)
				rootView.findViewById(R.id.dynamiclistview);

		// The adapter works on FolderManager's own list, so adds and removes there show at once.
		adapter = new FolderAdapter(getActivity(), FolderManager.getFolders(getActivity()),
				launchPropertiesListener);

		// The application context stays available if the fragment is detached when the dismiss
		// fires.
		final Context context = getActivity().getApplicationContext();
		swipeUndoAdapter = new TimedUndoAdapter(adapter, getActivity(),
				new OnDismissCallback() {
					@Override
					public void onDismiss(@NonNull final ViewGroup listView,
							@NonNull final int[] reverseSortedPositions) {
						// Positions come in descending order, so lower ones stay valid.
						for (int position : reverseSortedPositions) {
							FolderManager.remove(context, position);
						}
						adapter.notifyDataSetChanged();
					}
				});
		swipeUndoAdapter.setAbsListView(dynamicListView);
		dynamicListView.setAdapter(swipeUndoAdapter);

		dynamicListView.enableDragAndDrop();
		dynamicListView.enableSimpleSwipeUndo();
		// A drag can start only from a row's icon view.
		dynamicListView.setDraggableManager(new TouchViewDraggableManager(R.id.icon));
		dynamicListView.setOnItemMovedListener(new OnItemMovedListener() {

			@Override
			public void onItemMoved(int pos1, int pos2) {
				// The adapter already swapped the folders; this only stores the new order.
				FolderManager.save(getActivity());
			}
		});
		dynamicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FolderItemsFragment fragment = new FolderItemsFragment();
				fragment.setFolder(adapter.getItem(position));
				FragmentTransaction fragmentTx = getFragmentManager().beginTransaction();
				fragmentTx.replace(R.id.container, fragment, FolderItemsFragment.class.getName());
				// Back, or Up in the hosting activity, returns to the folder list.
				fragmentTx.addToBackStack(null);
				fragmentTx.commit();
			}
		});

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Set here, so the title comes back when a folder's items screen is popped.
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
		getActivity().getActionBar().setTitle(R.string.fragment_folder_manager);
	}

	/**
	 * Asks for a name and adds a folder with it. An empty name adds nothing.
	 */
	private void showNewFolderDialog() {
		final EditText nameEdit = new EditText(getActivity());
		nameEdit.setSingleLine(true);
		nameEdit.setHint(R.string.folder_manager_name_hint);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.folder_manager_new_folder);
		builder.setView(nameEdit);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String name = nameEdit.getText().toString().trim();
				if (name.length() > 0) {
					SLF.d("Add folder: " + name);
					FolderManager.add(getActivity(), name);
					adapter.notifyDataSetChanged();
				}
			}
		});
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.create().show();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu,
			MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_help_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	protected void initHelp() {
		Target target = new ViewTarget(R.id.plus_button, getActivity());
		addHelp(R.string.help_folder_manager_title1, R.string.help_folder_manager_message1, target);
	}
}
