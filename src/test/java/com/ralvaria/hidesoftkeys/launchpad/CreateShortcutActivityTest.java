/*
 * Checks that CreateShortcutActivity, once started through createShortcut, launches the shortcut
 * picker for a result, passes the picker's data to the ResultReceiver exactly once and finishes.
 * The caller's started intent becomes the launching intent of the activity under test. The test
 * then stops it, delivers the picker result and brings it back to the front. It finally checks
 * that the picker is not launched a second time.
 */
package com.ralvaria.hidesoftkeys.launchpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** CreateShortcutActivity starts the stored picker once and hands its result on. */
@RunWith(RobolectricTestRunner.class)
public class CreateShortcutActivityTest {

    @Test
    public void pickerResultIsHandedOnAndTheActivityCloses() {
        // A plain Activity driven to resumed by setup() serves as the caller, so it can record the
        // activities it starts.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Intent> results = new ArrayList<Intent>();
        // The receiver only collects each data intent, so the size check below can tell one
        // delivery from several.
        CreateShortcutActivity.createShortcut(caller, new CreateShortcutActivity.ResultReceiver() {
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                results.add(data);
            }
        }, new Intent(Intent.ACTION_CREATE_SHORTCUT));
        // Replaying the caller's next started intent is how the picker intent given to
        // createShortcut reaches the new activity.
        ActivityController<CreateShortcutActivity> controller = Robolectric.buildActivity(CreateShortcutActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup();
        CreateShortcutActivity activity = controller.get();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_SHORTCUT, picker.getAction());

        // Pausing and stopping first matches the picker covering the activity, and the restart
        // afterwards is where a second launch would appear.
        controller.pause().stop();
        Intent shortcut = new Intent().putExtra(Intent.EXTRA_SHORTCUT_NAME, "Toggle");
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, shortcut);
        controller.restart().start().resume();
        assertEquals(1, results.size());
        assertEquals("Toggle", results.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertTrue(activity.isFinishing());
        // the picker is not started again
        ShadowActivity.IntentForResult started;
        // Drains every remaining for-result start, and none of them may carry the shortcut picker
        // action.
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            assertNotEquals(Intent.ACTION_CREATE_SHORTCUT, started.intent.getAction());
        }
    }
}
