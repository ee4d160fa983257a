/*
 * Runs a stored LAUNCHPAD item through LaunchpadTestSupport.open on a fake rooted device whose
 * recent-task list holds two tasks, then checks what the overlay shows and which interactions
 * remove it. texts flattens the item layout into the texts of its TextViews in order. clickCloses
 * and touchCloses act on the overlay and report whether the MainLaunchpadView window has gone from
 * the window manager, so each closing check needs a freshly opened overlay.
 */
package com.ralvaria.gc.launchpad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.*;
import android.widget.*;

import com.ralvaria.folder.FolderManager;
import com.ralvaria.gc.launch.*;
import com.ralvaria.hidesoftkeys.R;
import com.ralvaria.hidesoftkeys.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 11: a LAUNCHPAD quick-bar item opens the launchpad: recent apps from the root helper, then its folders. */
@RunWith(RobolectricTestRunner.class)
public class LaunchpadOverlayJobTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MainLaunchpadView overlay;

    /** The texts of the launchpad's folder titles and items, in order. */
    private String texts(View v) {
        // A TextView ends the recursion, its text followed by one space, so the expected string
        // ends in a space.
        if (v instanceof TextView) {
            return ((TextView) v).getText() + " ";
        }
        String s = "";
        // The ViewGroup check sits in the loop condition, so a view that is neither text nor group
        // adds nothing.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s += texts(((ViewGroup) v).getChildAt(i));
        }
        return s;
    }

    /**
     * itemLayout's children are rows, each a ViewGroup of cells, so row and column pick one cell.
     */
    private boolean clickCloses(int row, int column) {
        ((ViewGroup) ((ViewGroup) overlay.findViewById(R.id.itemLayout)).getChildAt(row)).getChildAt(column).performClick();
        return LaunchpadTestSupport.window(app, MainLaunchpadView.class) == null;
    }

    private boolean touchCloses(int x, int y) {
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        return LaunchpadTestSupport.window(app, MainLaunchpadView.class) == null;
    }

    @Test
    public void showsRecentAppsAndChosenFolders() throws Exception {
        TestDevice.reset();
        TestDevice.write("recent_tasks", "3:3:#Intent;component=com.ralvaria.hidesoftkeys/.MainActivity;end\n"
                + "7:7:#Intent;component=com.ralvaria.hidesoftkeys/.ShortcutActivity;end\n");
        TestDevice.rootAndSetup(app);
        // Bottom position, recent count 5 and only folder 2 selected; folder 1 is stored but must
        // not be shown.
        LaunchpadTestSupport.store(app, LaunchpadTypeEnum.BOTTOM, 5, 2L);
        FolderManager.getFolders(app);
        FolderManager.add(app, 1L, "Other");
        Launch main = new Launch(LaunchTypeEnum.APPLICATION);
        main.setApplication("Main", "com.ralvaria.hidesoftkeys#com.ralvaria.hidesoftkeys.MainActivity");
        FolderManager.add(app, 2L, "Tools").getItems().add(main);

        overlay = LaunchpadTestSupport.open(app);
        // With a recent count of 5 the helper is asked for 10, five more than wanted, matching the
        // 2 to 7 case in ApplicationCycleManagerTest.
        assertTrue(TestDevice.remoteReceived("getrecenttasks 10 2 0"));
        View panel = overlay.findViewById(R.id.root);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((LinearLayout.LayoutParams) panel.getLayoutParams()).gravity);
        // Rows in order: the Recent title, the two recent tasks (same package, so the same label
        // twice), the Tools title and its Main item; Other is absent.
        assertEquals("Recent AHSK AHSK Tools Main ", texts(overlay.findViewById(R.id.itemLayout)));

        // a folder item starts its activity, a recent app switches to its task; both close the overlay
        assertTrue(clickCloses(3, 0));
        assertEquals("com.ralvaria.hidesoftkeys.MainActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The click removed the window, so it is reopened before the next check.
        overlay = LaunchpadTestSupport.open(app);
        // Row 1 column 1 is the second recent task, whose id 7 is expected in the movetask
        // command.
        assertTrue(clickCloses(1, 1));
        assertTrue(TestDevice.remoteReceived("movetask 7"));

        // Back closes it; a touch on the panel does not, a touch outside does
        overlay = LaunchpadTestSupport.open(app);
        overlay.findViewById(R.id.root).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertNull(LaunchpadTestSupport.window(app, MainLaunchpadView.class));
        overlay = LaunchpadTestSupport.open(app);
        // A point 20 pixels inside the panel's top-left corner hits the panel, while (1,1) lies
        // outside a panel placed at the bottom centre.
        assertFalse(touchCloses(panel.getLeft() + 20, panel.getTop() + 20));
        assertTrue(touchCloses(1, 1));

        // the popup menu opens the launchpad settings or the folder editor, closing the overlay
        assertEquals("com.ralvaria.LaunchpadSettings",
                LaunchpadTestSupport.menu(app, LaunchpadTestSupport.open(app), R.id.menu_item_settings).getAction());
        // The menu pick also removes the overlay, so the next menu call opens a fresh one.
        assertNull(LaunchpadTestSupport.window(app, MainLaunchpadView.class));
        assertEquals("com.ralvaria.FolderManager",
                LaunchpadTestSupport.menu(app, LaunchpadTestSupport.open(app), R.id.menu_item_items).getAction());
    }
}
