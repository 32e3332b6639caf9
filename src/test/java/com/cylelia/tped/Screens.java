/*
 * Shared static helpers for the tests in this package. They start the main activity, find buttons
 * and alert dialogs by their visible text, click in dialogs, and read or insert rows through the
 * app's content resolver. press and choose run the main looper after clicking, so work the click
 * posted has finished before the caller asserts. settingInt and settingString read only the first
 * row of the setting table.
 */
package com.cylelia.tped;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.tkd.data.SettingTable;
import app.tkd.data.TransTable;

/** Test helpers: start the app, find and answer its dialogs, read and write its tables. */
final class Screens {
    private Screens() {
    }

    static TpedActivity startMain() {
        return Robolectric.buildActivity(TpedActivity.class).setup().get();
    }

    /** The button on the activity's screen that shows exactly this text. */
    static Button button(Activity activity, String text) {
        // findViewsWithText also matches views whose text merely contains the given text, so the
        // loop keeps only a Button whose text is exactly equal; null if there is none.
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof Button && text.contentEquals(((Button) view).getText())) return (Button) view;
        }
        return null;
    }

    /** Presses the main screen's button and opens the activity it started for a result. */
    static <T extends Activity> T openFrom(TpedActivity main, String button, Class<T> screen) {
        button(main, button).performClick();
        // Takes the intent that the click queued and builds the target screen from it, so its
        // extras arrive as they would in the app.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** How many receivers of AlarmService2's RECSCA_ACTION broadcasts are registered. */
    static int statusReceivers() {
        // Counts the receivers registered on the application for the RECSCA_ACTION action.
        return shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent("RECSCA_ACTION")).size();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The newest shown alert dialog with this title, or null. */
    static AlertDialog dialogTitled(String title) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from the newest shown dialog to the oldest, so a title that has been shown more
        // than once returns the latest instance; dismissed dialogs are skipped.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && title.contentEquals(shadowOf((AlertDialog) dialog).getTitle())) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    static void press(AlertDialog dialog, int which) {
        // Runs the main looper after the click so the button's handlers and anything they posted
        // have finished.
        dialog.getButton(which).performClick();
        idle();
    }

    static void choose(AlertDialog dialog, int index) {
        shadowOf(dialog).clickOnItem(index);
        idle();
    }

    static Cursor query(Uri uri, String where) {
        return RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, null, where, null, null);
    }

    static int settingInt(String column) {
        try (Cursor c = query(SettingTable.CONTENT_URI, null)) {
            c.moveToFirst();
            return c.getInt(c.getColumnIndexOrThrow(column));
        }
    }

    static String settingString(String column) {
        try (Cursor c = query(SettingTable.CONTENT_URI, null)) {
            c.moveToFirst();
            return c.getString(c.getColumnIndexOrThrow(column));
        }
    }

    static int count(Uri uri, String where) {
        try (Cursor c = query(uri, where)) {
            return c.getCount();
        }
    }

    /**
     * Inserts one TransTable row with wk always 0 and returns its id.
     */
    static long insertRecord(int aid, String adate, int steps, int distance, int plusd, String memo) {
        ContentValues values = new ContentValues();
        values.put("aid", aid);
        values.put("adate", adate);
        values.put("ws", steps);
        values.put("distance", distance);
        values.put("plusd", plusd);
        values.put("wk", 0);
        values.put("amemo", memo);
        Uri row = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(TransTable.CONTENT_URI, values);
        // The id is read from the last path segment of the Uri the insert returned.
        return Long.parseLong(row.getLastPathSegment());
    }
}
