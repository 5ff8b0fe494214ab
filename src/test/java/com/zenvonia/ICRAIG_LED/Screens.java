/*
 * Drives the app under Robolectric the way a user does: every path starts from the manifest's
 * launch intent, and each hop takes the intent the current screen started and builds that screen,
 * checking its class. Clicks and confirms drain the main looper before returning, so toast() and
 * dialog() can read the results at once.
 */
package com.zenvonia.ICRAIG_LED;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Reaches the app's screens as a user does: from the launcher that the manifest names, then
 * through the screens that each one starts.
 */
class Screens {

    /**
     * Fails the test if the launch intent names any other activity, and setup() takes the screen
     * through create, start and resume.
     */
    static DevListActivity launcher() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(DevListActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(DevListActivity.class, intent).setup().get();
    }

    static Intent started(Activity from, Class<?> screen) {
        // Takes the next intent from the screen's queue of started activities, so a second call
        // gives a later start, not the same one again.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static <T extends Activity> T next(Activity from, Class<T> screen) {
        return Robolectric.buildActivity(screen, started(from, screen)).setup().get();
    }

    /**
     * The light screen of the launcher's row: rows 0 to 4 are devices 1 to 5.
     */
    static LightMainActivity light(int row) {
        DevListActivity list = launcher();
        // No view is passed, so only the position and id reach the list's click handling.
        list.getListView().performItemClick(null, row, row);
        return next(list, LightMainActivity.class);
    }

    static <T extends Activity> T fromLight(int row, int button, Class<T> screen) {
        LightMainActivity light = light(row);
        click(light, button);
        return next(light, screen);
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Runs work that the click posted to the main looper, so its toasts, dialogs and device
        // writes are visible when this returns.
        shadowOf(getMainLooper()).idle();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }
}
