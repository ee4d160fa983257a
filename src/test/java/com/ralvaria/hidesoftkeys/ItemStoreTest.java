/*
 * Uses the shared ItemStore singleton with the application context. The first test checks the
 * default actions for button2 to button5 and that other keys read null; the second checks that
 * storing null removes a default and that storing one key leaves the others alone.
 */
package com.ralvaria.hidesoftkeys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.ralvaria.gc.launch.ActionEnum;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ItemStore: the default bar is BACK, HOME, RECENT_APPS, MENU; an emptied item stays empty. */
@RunWith(RobolectricTestRunner.class)
public class ItemStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ItemStore store = ItemStore.getInstance();

    @Test
    public void defaultsAreTheFourSystemButtons() {
        ActionEnum[] expected = { ActionEnum.BACK, ActionEnum.HOME, ActionEnum.RECENT_APPS, ActionEnum.MENU };
        for (int i = 0; i < expected.length; i++) {
            // i from 0 to 3 maps to button2 to button5, so button2 is BACK and button5 is MENU.
            Launch launch = store.getItem(context, "button" + (i + 2));
            assertEquals(LaunchTypeEnum.ACTION, launch.getType());
            assertEquals(expected[i], launch.getAction());
        }
        // These keys, button1 included, have no default and read null.
        for (String key : new String[] { "button1", "button1a", "button5a", "ring1", "ring2", "ring5a" }) {
            assertNull(key, store.getItem(context, key));
        }
    }

    @Test
    public void storedItemsReplaceTheDefaultsAndEmptyReadsNull() {
        // Storing null under a key that has a default makes it read null, not BACK.
        store.setItem(context, "button2", null);
        assertNull(store.getItem(context, "button2"));

        Launch closeAll = new Launch(LaunchTypeEnum.ACTION);
        closeAll.setAction(ActionEnum.CLOSE_ALL);
        store.setItem(context, "ring1", closeAll);
        assertEquals(ActionEnum.CLOSE_ALL, store.getItem(context, "ring1").getAction());
        // button5 was never set, so it still gives its default MENU.
        assertEquals(ActionEnum.MENU, store.getItem(context, "button5").getAction());
    }
}
