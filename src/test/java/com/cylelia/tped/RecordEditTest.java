/*
 * Drives TransActivity, the single-record editor, by starting it with an id extra the way the
 * record list does. Tests type into its numbered fields and click its buttons by their text.
 * Results are read back from TransTable, PathTable, the setting row and the PREV_RES shared
 * preferences, where the screen writes "update" or "delete" as its last command. The tests cover
 * saving an existing or a new record, refusals of bad input, the date picker and context menu, the
 * 計算 button, and deleting.
 */
package com.cylelia.tped;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.tkd.data.PathTable;
import app.tkd.data.TransTable;

/** TransActivity: editing one record, its checks, its date and 計算 buttons, and 削除. */
@RunWith(RobolectricTestRunner.class)
public class RecordEditTest {
    /**
     * Row id of the record that open inserted, used to query that row back.
     */
    private long id;

    private TransActivity open() {
        // One aid 0 record with 1000 steps, distance 700, counted toward the route, memo "memo".
        id = Screens.insertRecord(0, "2026/12/01", 1000, 700, 1, "memo");
        return edit((int) id);
    }

    /** TransActivity as the record list starts it: a record's id, or 0 for a new entry. */
    private static TransActivity edit(int recordId) {
        // An id of 0 opens the screen for a new entry; any other id loads that row.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransActivity.class);
        intent.putExtra("id", recordId);
        return Robolectric.buildActivity(TransActivity.class, intent).setup().get();
    }

    /**
     * The asserts show the field ids: 1000 date, 1001 distance, 1002 step length, 1003 steps, 1004
     * memo.
     */
    private static void type(TransActivity record, int field, String text) {
        ((EditText) record.findViewById(field)).setText(text);
    }

    private static String text(TransActivity record, int field) {
        return ((EditText) record.findViewById(field)).getText().toString();
    }

    @Test
    public void registerSavesDateStepLengthStepsMemoAndTheRouteCheck() {
        TransActivity record = open();
        // The loaded date is shown with its weekday, the ws column goes to field 1003 and distance
        // goes to 1001.
        assertEquals("2026/12/01(Tue)", text(record, 1000));
        assertEquals("1000", text(record, 1003));
        assertEquals("700", text(record, 1001));

        // A date typed without leading zeros is accepted and saved zero-padded, without the
        // weekday.
        type(record, 1000, "2026/1/5");
        type(record, 1001, "1500");
        type(record, 1002, "70");
        type(record, 1003, "2000");
        type(record, 1004, "箱根越え");
        ((CheckBox) Screens.button(record, "東海道距離への算入")).setChecked(false);
        Screens.button(record, "登録確定").performClick();

        try (Cursor c = Screens.query(TransTable.CONTENT_URI, "_id=" + id)) {
            c.moveToFirst();
            assertEquals("2026/01/05", c.getString(c.getColumnIndex("adate")));
            assertEquals(2000, c.getInt(c.getColumnIndex("ws")));
            assertEquals(1500, c.getInt(c.getColumnIndex("distance")));
            assertEquals("箱根越え", c.getString(c.getColumnIndex("amemo")));
            assertEquals(0, c.getInt(c.getColumnIndex("plusd")));
        }
        // The typed step length is stored in the setting row's wk1 column, not on the record.
        assertEquals(70, Screens.settingInt("wk1"));
        assertEquals("更新しました", ShadowToast.getTextOfLatestToast());
        // The screen leaves "update" under command in PREV_RES for the screen it returns to.
        assertEquals("update", RuntimeEnvironment.getApplication()
                .getSharedPreferences("PREV_RES", Context.MODE_PRIVATE).getString("command", ""));
        assertTrue(record.isFinishing());
    }

    @Test
    public void registerRefusesABadDateAnEmptyDistanceAndAStepLengthOver200() {
        TransActivity record = open();
        // Each case fails one check: month 13, an empty distance, and a step length of 201, one
        // over the limit of 200. All three fields are retyped for every case.
        String[][] cases = {
                {"2026/13/01", "1000", "70", "日付が正しくありません"},
                {"2026/12/02", "", "70", "距離欄が空白です"},
                {"2026/12/02", "1000", "201", "歩幅が大きすぎます"}};
        for (String[] c : cases) {
            type(record, 1000, c[0]);
            type(record, 1001, c[1]);
            type(record, 1002, c[2]);
            Screens.button(record, "登録確定").performClick();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // No case saved anything: the original row is unchanged and wk1 still holds 100.
        assertEquals(1, Screens.count(TransTable.CONTENT_URI, "adate='2026/12/01' AND distance=700"));
        assertEquals(100, Screens.settingInt("wk1"));
    }

    @Test
    public void aBlankStepCountKeepsTheTypedDistance() {
        TransActivity record = open();
        type(record, 1001, "1500");
        // With the steps blank the typed distance of 1500 is saved as it is, not recomputed.
        type(record, 1003, "");

        Screens.button(record, "登録確定").performClick();

        assertEquals(1, Screens.count(TransTable.CONTENT_URI, "_id=" + id + " AND distance=1500"));
    }

    @Test
    public void registerOnANewEntryInsertsItUnderTheCurrentChallenge() {
        // The static challenge number becomes the aid of the inserted row.
        TpedActivity.challengeNum = 2;
        TransActivity record = edit(0);
        type(record, 1001, "3000");
        type(record, 1003, "4000");
        type(record, 1004, "new walk");

        Screens.button(record, "登録確定").performClick();

        try (Cursor c = Screens.query(TransTable.CONTENT_URI, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(2, c.getInt(c.getColumnIndex("aid")));
            assertEquals(3000, c.getInt(c.getColumnIndex("distance")));
            assertEquals("new walk", c.getString(c.getColumnIndex("amemo")));
        }
        assertTrue(record.isFinishing());
    }

    @Test
    public void dateButtonPickerAndContextMenuAndCalcFillTheirFields() {
        TransActivity record = open();

        Screens.button(record, "日付").performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker opens on the year of the date already in the field.
        assertEquals(2026, picker.getDatePicker().getYear());
        // DatePicker months are zero-based, so month 0 is written as 01 in the field.
        picker.updateDate(2026, 0, 5);
        Screens.press(picker, BUTTON_POSITIVE);
        assertEquals("2026/01/05(Mon)", text(record, 1000));

        // A long press on the date field opens its context menu; 日付選択 opens the picker.
        record.findViewById(1000).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(menu instanceof DatePickerDialog);
        // Item 0 of the context menu is 日付選択, which opens a DatePickerDialog.
        Screens.choose(menu, 0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);

        type(record, 1002, "65");
        type(record, 1003, "3000");
        // 計算 multiplies step length by steps and divides by 100: 65 × 3000 / 100 = 1950.
        Screens.button(record, "計算").performClick();
        assertEquals("1950", text(record, 1001));
    }

    @Test
    public void deleteAfterOkRemovesTheRecordAndItsRouteRows() {
        TransActivity record = open();
        // A route row whose dst is the record's id, which the delete is expected to remove along
        // with the record.
        ContentValues path = new ContentValues();
        path.put("lat", 35);
        path.put("dst", id);
        RuntimeEnvironment.getApplication().getContentResolver().insert(PathTable.CONTENT_URI, path);

        Screens.button(record, "削除").performClick();
        Screens.press(Screens.dialogTitled("削除確認"), BUTTON_POSITIVE);

        assertEquals(0, Screens.count(TransTable.CONTENT_URI, null));
        assertEquals(0, Screens.count(PathTable.CONTENT_URI, null));
        // A confirmed delete leaves "delete" as the PREV_RES command and closes the screen.
        assertEquals("delete", RuntimeEnvironment.getApplication()
                .getSharedPreferences("PREV_RES", Context.MODE_PRIVATE).getString("command", ""));
        assertTrue(record.isFinishing());
    }
}
