package com.ralvaria.folder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.Uri;
import android.widget.*;

import com.ralvaria.gc.launch.*;
import com.ralvaria.gc.launchpad.*;
import com.ralvaria.hidesoftkeys.ItemStore;
import com.ralvaria.launchpad.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 13 and 14: the folder editor (opened from the launchpad's menu) and the editor of a folder's items. */
@RunWith(RobolectricTestRunner.class)
public class FoldersJobTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;
    private ListView list;

    @Before
    public void openFolderEditor() throws Exception {
        LaunchpadTestSupport.store(app, LaunchpadTypeEnum.CENTER, 0);
        FolderManager.getFolders(app);
        FolderManager.add(app, 1L, "Apps");
        FolderManager.add(app, 2L, "Games");
        activity = LaunchpadTestSupport.openSettings(app, com.ralvaria.hidesoftkeys.R.id.menu_item_items);
        list = activity.findViewById(R.id.dynamiclistview);
    }

    /** The saved folders, each "name" or "name[items]", an item being its action ("I" first if it has an icon). */
    private String saved() {
        return LaunchpadTestSupport.savedFolders(app).replaceAll("\"icon\":\"bitmap#[^\"]*\",", "I")
                .replaceAll("\\{\"type\":\"ACTION\",(I?)\"data\":\"(\\w+)\"}", "$1$2")
                .replaceAll("\\{\"id\":\\d+,\"name\":\"(\\w+)\",\"items\":(\\[[^\\]]*\\])}", "$1$2").replace("[]", "");
    }

    private String label(int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.label)).getText().toString();
    }

    /** Swipes the first row away and undoes it, then swipes it away and lets the undo time pass. */
    private void swipeUndoSwipe(String undone) {
        list.fling(0);
        LaunchpadTestSupport.idle(500);
        list.getChildAt(0).findViewById(R.id.undo_row_undobutton).performClick();
        LaunchpadTestSupport.idle(4000);
        assertEquals(undone, saved());
        list.fling(0);
        LaunchpadTestSupport.idle(4000);
    }

    /** Clicks the plus button (row -1) or a row, then the add-launch dialog's entries, screen after screen. */
    private void pick(int row, int... entries) {
        if (row < 0) {
            activity.findViewById(R.id.plus_button).performClick();
        } else {
            list.performItemClick(list.getChildAt(row), row, 0);
        }
        LaunchpadTestSupport.idle(100);
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("addLaunchDialogFragment");
        for (int entry : entries) {
            ((ListView) dialog.getDialog().findViewById(R.id.list)).performItemClick(null, entry, 0);
        }
        LaunchpadTestSupport.idle(100);
    }

    @Test
    public void folderEditorListsAddsSelectsReordersRemovesAndOpens() throws Exception {
        assertEquals("Apps (0)", label(0));
        assertEquals("Games (0)", label(1));
        activity.findViewById(R.id.plus_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Work");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LaunchpadTestSupport.idle(100);
        assertEquals("[Apps,Games,Work]", saved());
        assertEquals("Work (0)", label(2));

        list.getChildAt(1).findViewById(R.id.switch1).performClick();
        assertEquals(java.util.Collections.singleton(2L),
                ItemStore.getInstance().getItem(app, LaunchpadTestSupport.KEY).getProperty(LaunchPropertyKey.FOLDERS_KEY));
        // the selected folder's row, reused for an unselected folder, changes no selection
        list.getAdapter().getView(0, list.getChildAt(1), list);
        assertEquals(java.util.Collections.singleton(2L),
                ItemStore.getInstance().getItem(app, LaunchpadTestSupport.KEY).getProperty(LaunchPropertyKey.FOLDERS_KEY));

        LaunchpadTestSupport.dragDown(list, 0, R.id.icon);
        assertEquals("[Games,Apps,Work]", saved());
        swipeUndoSwipe("[Games,Apps,Work]");
        assertEquals("[Apps,Work]", saved());

        list.performItemClick(list.getChildAt(1), 1, 0);
        LaunchpadTestSupport.idle(100);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof FolderItemsFragment);
        assertEquals("Work", activity.getActionBar().getTitle().toString());
    }

    @Test
    public void folderItemsAreAddedReplacedGivenAnIconReorderedAndRemoved() throws Exception {
        list.performItemClick(list.getChildAt(0), 0, 0);
        LaunchpadTestSupport.idle(100);
        list = activity.findViewById(R.id.dynamiclistview);
        // entry 0 of the first screen is ACTION, then the action's place in ActionEnum
        pick(-1, 0, ActionEnum.BACK.ordinal());
        pick(-1, 0, ActionEnum.MENU.ordinal());
        assertEquals("[Apps[BACK,MENU],Games]", saved());
        pick(1, 0, ActionEnum.HOME.ordinal());
        assertEquals("[Apps[BACK,HOME],Games]", saved());

        // ICON (the last entry) asks for an image; the picked one becomes the item's icon
        pick(0, 4);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        Uri png = Uri.parse("android.resource://com.ralvaria.hidesoftkeys/drawable/ic_launcher");
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(png));
        LaunchpadTestSupport.idle(100);
        assertEquals("[Apps[IBACK,HOME],Games]", saved());

        LaunchpadTestSupport.dragDown(list, 0, R.id.icon);
        assertEquals("[Apps[HOME,IBACK],Games]", saved());
        swipeUndoSwipe("[Apps[HOME,IBACK],Games]");
        assertEquals("[Apps[IBACK],Games]", saved());

        // EMPTY is the launchpad's row break, listed as such
        pick(-1, 3);
        assertEquals(activity.getString(R.string.launchpad_new_line), label(1));
    }
}
