/*
 * Robolectric tests of the data export and import menu items. Without WRITE_EXTERNAL_STORAGE, the
 * export item only shows a dialog that leads to the app-details settings screen. With the
 * permission, pick clicks a menu item, confirms its dialog and waits for ProgressRunnable to start
 * the document picker. answer then returns a file URI as the picker's result, so the activity
 * copies the database to or from that file and reports the outcome in a toast.
 */
package com.cylelia.tped;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.tkd.data.SettingTable;
import app.tkd.data.TransTable;

/** データ入出力: the permission check, then export to and import from a picked file. */
@RunWith(RobolectricTestRunner.class)
public class DataTransferTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Answers Ok on the menu's dialog, then waits for ProgressRunnable to open the picker. */
    private static Intent pick(TpedActivity activity, int menuItem, String title, String action)
            throws InterruptedException {
        shadowOf(activity).clickMenuItem(menuItem);
        Screens.press(Screens.dialogTitled(title), BUTTON_POSITIVE);
        // The picker is started by ProgressRunnable through runOnUiThread, so the loop drains the
        // main looper and retries up to 1000 times, 10 ms apart, before failing.
        for (int i = 0; i < 1000; i++) {
            Screens.idle();
            Intent started = shadowOf(activity).peekNextStartedActivity();
            if (started != null && action.equals(started.getAction())) {
                // Taking the for-result entry gives receiveResult the intent it uses to match the
                // answer to its request code.
                return shadowOf(activity).getNextStartedActivityForResult().intent;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no picker for " + action);
    }

    private static void answer(TpedActivity activity, Intent picker, File file) {
        // Uri.fromFile gives a file URI that the content resolver opens directly, so the copy
        // reads or writes the temporary file.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Screens.idle();
    }

    @Test
    public void withoutTheStoragePermissionOnlyThePermissionDialogShows() {
        TpedActivity activity = Screens.startMain();
        // This drops the activity the main screen starts by itself, so the next one read comes
        // from the permission dialog.
        shadowOf(activity).getNextStartedActivity();

        shadowOf(activity).clickMenuItem(10001);

        // Without the permission, the export confirmation never appears.
        assertNull(Screens.dialogTitled("SDカードへコピー"));
        Screens.press(Screens.dialogTitled("権限(ファイルアクセス)を許可してください"), BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void exportCopiesTheDatabaseAndImportBringsItBack() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TpedActivity activity = Screens.startMain();
        Screens.insertRecord(0, "2026/12/01", 100, 100, 1, "exported walk");
        ContentValues stride = new ContentValues();
        stride.put("wk1", 80);
        // wk1 is set to 80 before the export, so the import can be told apart from the 60 written
        // afterwards.
        activity.getContentResolver().update(SettingTable.CONTENT_URI, stride, null, null);

        File copy = folder.newFile("tkd-copy.db");
        answer(activity, pick(activity, 10001, "SDカードへコピー", Intent.ACTION_CREATE_DOCUMENT), copy);
        assertEquals("コピーに成功しました", ShadowToast.getTextOfLatestToast());
        // The exported file must match the live database file byte for byte.
        assertArrayEquals(Files.readAllBytes(activity.getDatabasePath("tkd.db").toPath()),
                Files.readAllBytes(copy.toPath()));

        // Deleting the walk and changing wk1 after the export makes the import's effect visible in
        // both the trans rows and the setting row.
        activity.getContentResolver().delete(TransTable.CONTENT_URI, null, null);
        stride.put("wk1", 60);
        activity.getContentResolver().update(SettingTable.CONTENT_URI, stride, null, null);

        answer(activity, pick(activity, 10002, "SDカードからデータ取込", Intent.ACTION_OPEN_DOCUMENT), copy);
        // showedToast searches every toast shown, so a toast that follows cannot hide this one.
        assertTrue(ShadowToast.showedToast("データ取込に成功しました"));
        assertEquals(1, Screens.count(TransTable.CONTENT_URI, "amemo='exported walk'"));
        // The import reloads the step length from the restored setting row into the static field.
        assertEquals(80, TpedActivity.stepLength);
        // After the import, exactly one status receiver remains registered.
        assertEquals(1, Screens.statusReceivers());
    }

    @Test
    public void anExportOrImportThatCannotCopyShowsTheFailure() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TpedActivity activity = Screens.startMain();

        // A directory cannot be written as a file, so this export's copy fails.
        File folderPicked = folder.newFolder("picked");
        answer(activity, pick(activity, 10001, "SDカードへコピー", Intent.ACTION_CREATE_DOCUMENT), folderPicked);
        assertEquals("コピーに失敗しました", ShadowToast.getTextOfLatestToast());

        // The file is never created, so the import has nothing to read.
        File missing = new File(folder.getRoot(), "missing.db");
        answer(activity, pick(activity, 10002, "SDカードからデータ取込", Intent.ACTION_OPEN_DOCUMENT), missing);

        assertTrue(ShadowToast.showedToast("データ取込に失敗しました"));
    }
}
