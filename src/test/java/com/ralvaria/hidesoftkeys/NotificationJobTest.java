/*
 * Drives NotificationService's foreground notification and the MainActivity checkbox that turns it
 * on and off. setUp starts every test with the mainkeys property at "0" and root setup complete,
 * so presses change the bar without root dialogs. press inflates the notification's remote layout,
 * clicks one button and checks that the click started HideSoftKeysSwitchService with the expected
 * mode. It then runs that intent by hand so the test can assert the property, the remote command,
 * the preferences and Settings.Global. The checkbox test also follows which small icon the service
 * picks from softKeysNotificationInvisible.
 */
package com.ralvaria.hidesoftkeys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.ralvaria.hidesoftkeys.notification.HideSoftKeysSwitchService;
import com.ralvaria.hidesoftkeys.notification.NotificationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 3: the notification widget's buttons hide and show the bar; the action-bar checkbox starts and stops it. */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobTest {

    private Application app;
    /**
     * The default shared preferences, where the app stores hideSoftKeys, softKeysNotification and
     * softKeysNotificationInvisible.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TestDevice.reset();
        // Set after the reset and before rootAndSetup, so setup sees a device whose bar is shown
        // ("0" pairs with hideSoftKeys false in these tests).
        TestDevice.setprop("qemu.hw.mainkeys", "0");
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        TestDevice.rootAndSetup(app);
    }

    private Notification startNotificationService() {
        // Only onCreate runs. The notification checked is the last one passed to startForeground,
        // read from the shadow, so it must be posted during creation.
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        return shadowOf(service).getLastForegroundNotification();
    }

    /** Clicks a button of the notification's layout and runs the service intent it sends. */
    private void press(Notification notification, int button, int mode) {
        // Drops earlier recorded starts, so getNextStartedService below returns the intent this
        // click sent.
        shadowOf(app).clearStartedServices();
        // apply inflates the RemoteViews into a real view tree under a throwaway parent. Clicking
        // the button fires its pending intent, which Robolectric records as a started service.
        notification.contentView.apply(app, new FrameLayout(app)).findViewById(button).performClick();
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(HideSoftKeysSwitchService.class.getName(), intent.getComponent().getClassName());
        assertEquals(mode, intent.getIntExtra("mode", -1));
        // Started intent services are only recorded, never run. handleIntent runs onHandleIntent
        // synchronously, so the caller's asserts see its effects.
        Robolectric.buildIntentService(HideSoftKeysSwitchService.class, intent).create().handleIntent();
    }

    @Test
    public void buttonsHideAndShowTheBar() throws Exception {
        Notification notification = startNotificationService();
        assertEquals(R.layout.notification_layout20, notification.contentView.getLayoutId());
        assertEquals(R.drawable.ic_launcher_white, notification.getSmallIcon().getResId());

        // Buttons and modes traced here: menu_im_nav sends 1 and hides the bar, menu_im_full sends
        // 2 and sets policy_control to immersive.full=*, and menu_im_none sends 0, restoring
        // mainkeys "0" and emptying policy_control.
        press(notification, R.id.menu_im_nav, 1);
        assertEquals("1", TestDevice.getprop("qemu.hw.mainkeys"));
        assertTrue(TestDevice.remoteReceived("fds 0 -1 -1"));
        assertTrue(prefs.getBoolean("hideSoftKeys", false));

        press(notification, R.id.menu_im_full, 2);
        assertEquals("immersive.full=*", Settings.Global.getString(app.getContentResolver(), "policy_control"));

        press(notification, R.id.menu_im_none, 0);
        assertEquals("0", TestDevice.getprop("qemu.hw.mainkeys"));
        assertFalse(prefs.getBoolean("hideSoftKeys", true));
        assertEquals("", Settings.Global.getString(app.getContentResolver(), "policy_control"));
    }

    @Test
    public void checkboxStartsAndStopsTheWidgetAndIconFollowsSetting() throws Exception {
        // Made visible so the checkbox in the action bar exists in the decor view. It starts
        // checked after a plain launch.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        CheckBox box = (CheckBox) activity.getWindow().getDecorView().findViewById(R.id.notificationCheckBox);
        assertTrue(box.isChecked());

        // Unchecking writes softKeysNotification false and asks to stop NotificationService; the
        // stop request is read from the shadow a few lines later.
        box.setChecked(false);
        assertFalse(prefs.getBoolean("softKeysNotification", true));
        // without the widget the service's notification still has its icon
        assertEquals(R.drawable.ic_launcher_white, startNotificationService().getSmallIcon().getResId());
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(NotificationService.class.getName(), stopped.getComponent().getClassName());

        TestDevice.serviceStarted(app, NotificationService.class); // drops the starts of the activity's start
        box.setChecked(true);
        assertTrue(prefs.getBoolean("softKeysNotification", false));
        assertTrue(TestDevice.serviceStarted(app, NotificationService.class));

        // commit writes synchronously, so the service created next already reads the invisible
        // flag and picks the transparent icon.
        prefs.edit().putBoolean("softKeysNotificationInvisible", true).commit();
        assertEquals(R.drawable.ic_launcher_trans, startNotificationService().getSmallIcon().getResId());
    }
}
