package com.ralvaria.gc.launchpad;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.*;
import android.view.*;
import android.widget.*;

import com.ralvaria.folder.FolderManager;
import com.ralvaria.gc.launch.*;
import com.ralvaria.hidesoftkeys.ItemStore;
import com.ralvaria.hidesoftkeys.launchpad.LaunchExecutor;
import com.ralvaria.view.LaunchpadSettingsActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

/** Launchpad-area test helper: a LAUNCHPAD quick-bar item run as the quick bar runs it, its windows and menus. */
public final class LaunchpadTestSupport {

    public static final String KEY = "button1";

    private static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** FolderManager forgets the folders it keeps (static) in memory, and its provider. */
    public static void forgetFolders() throws Exception {
        clear(FolderManager.class, "folders");
        FolderManager.setProvider(null);
    }

    /** Stores a LAUNCHPAD item under KEY; forgets the folders and the overlay view (static) of earlier tests. */
    public static void store(Context context, LaunchpadTypeEnum position, int recentCount, Long... folders) throws Exception {
        forgetFolders();
        clear(LaunchpadService.class, "launchpad");
        Launch launch = new Launch(LaunchTypeEnum.LAUNCHPAD);
        launch.setLaunchpadPosition(position);
        launch.setProperty(LaunchPropertyKey.LP_RECENT_COUNT, recentCount);
        launch.setProperty(LaunchPropertyKey.FOLDERS_KEY, new HashSet<>(Arrays.asList(folders)));
        ItemStore.getInstance().setItem(context, KEY, launch);
    }

    /** Runs the stored item through LaunchExecutor and starts the service it asked for; returns the overlay. */
    public static MainLaunchpadView open(Application app) {
        LaunchExecutor.execute(app, KEY, ItemStore.getInstance().getItem(app, KEY));
        Intent started = shadowOf(app).getNextStartedService();
        if (started.getComponent().getClassName().equals(LaunchpadService.class.getName())) {
            Robolectric.buildService(LaunchpadService.class, started).create().startCommand(0, 1);
        }
        idle(0);
        return window(app, MainLaunchpadView.class);
    }

    public static <T extends View> T window(Context context, Class<T> type) {
        ShadowWindowManagerImpl wm = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        for (View v : wm.getViews()) {
            if (type.isInstance(v)) {
                return type.cast(v);
            }
        }
        return null;
    }

    /** Picks an entry of the overlay's popup menu; returns the activity it started. */
    public static Intent menu(Application app, MainLaunchpadView overlay, int itemId) {
        overlay.findViewById(com.ralvaria.hidesoftkeys.R.id.launchpadSettingsButton).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        return shadowOf(app).getNextStartedActivity();
    }

    /** Opens the stored item's launchpad, then the screen of that popup-menu entry. */
    public static Activity openSettings(Application app, int itemId) {
        return Robolectric.buildActivity(LaunchpadSettingsActivity.class, menu(app, open(app), itemId)).setup().get();
    }

    public static String savedFolders(Context context) {
        return context.getSharedPreferences("folders", 0).getString("folders", "");
    }

    /** Runs the main looper for that long, with its animations and delayed messages. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Drags the list's row by its icon one and a half rows down, in small moves; the first one passes the slop. */
    public static void dragDown(ListView list, int row, int iconId) {
        View view = list.getChildAt(row);
        View icon = view.findViewById(iconId);
        int x = view.getLeft() + icon.getLeft() + icon.getWidth() / 2;
        int y = view.getTop() + icon.getTop() + icon.getHeight() / 2;
        int action = MotionEvent.ACTION_DOWN;
        for (int i = 0; i < 13; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, action, x, y, 0));
            y += (i == 0) ? ViewConfiguration.get(list.getContext()).getScaledTouchSlop() + 2 : view.getHeight() * 15 / 100;
            action = (i < 11) ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            idle(20);
        }
        idle(1000);
    }
}
