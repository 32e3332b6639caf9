/*
 * Exercises TlistActivity, opened from the main screen's 記録 button, by reading its adapter's
 * TextPair rows as "label|value" strings. The tests cover which challenge's records are listed and
 * in what order, keyword search through the dialog behind menu item 6 and its reset through item
 * 7, and deleting from the long-press menu. They also check which position is selected when a
 * TransActivity started from a row returns. A return is simulated by building TransActivity from
 * the intent the list queued and feeding its result code back to the list.
 */
package com.cylelia.tped;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.tkd.data.PathTable;
import app.tkd.data.TransTable;

/** 記録: the record list, its search, delete and the way back from the record edit screen. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

    private static TlistActivity openList() {
        return Screens.openFrom(Screens.startMain(), "記録", TlistActivity.class);
    }

    private static List<String> rows(TlistActivity list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.listView.getAdapter().getCount(); i++) {
            TextPair row = (TextPair) list.listView.getAdapter().getItem(i);
            // The label holds the date with weekday and the distance in km; the value is the memo
            // behind an ideographic space.
            rows.add(row.label + "|" + row.value);
        }
        return rows;
    }

    private static void search(TlistActivity list, String words) {
        // Menu item 6 opens the キーワード検索 dialog, whose view is the single EditText typed into here.
        shadowOf(list).clickMenuItem(6);
        AlertDialog dialog = Screens.dialogTitled("キーワード検索");
        ((EditText) shadowOf(dialog).getView()).setText(words);
        Screens.press(dialog, BUTTON_POSITIVE);
    }

    @Test
    public void listsThisChallengesRecordsNewestFirstOrAllOfThem() {
        Screens.insertRecord(0, "2026/12/01", 1234, 1234, 1, "朝の散歩");
        Screens.insertRecord(0, "2026/12/03", 2500, 2500, 1, "夕方");
        Screens.insertRecord(1, "2026/11/20", 800, 800, 1, "二回目");
        TlistActivity list = openList();

        // Only aid 0 records are listed, newest first, with one decimal of km: 2500 shows as 2.5km
        // and 1234 as 1.2km.
        assertEquals(List.of("2026/12/03(Thu)　2.5km|　夕方", "2026/12/01(Tue)　1.2km|　朝の散歩"), rows(list));

        // The first click lists all three records across challenges and relabels the toggle; a
        // second click goes back to the two aid 0 records.
        list.selectToggle.performClick();
        assertEquals("選択回数", list.selectToggle.getText().toString());
        assertEquals(3, rows(list).size());
        list.selectToggle.performClick();
        assertEquals(2, rows(list).size());
    }

    @Test
    public void searchSpacesAreOrCommasAndIdeographicCommasAreAnd() {
        Screens.insertRecord(0, "2026/12/01", 100, 100, 1, "朝の散歩");
        Screens.insertRecord(0, "2026/12/02", 100, 100, 1, "夜の散歩と公園");
        Screens.insertRecord(0, "2026/12/03", 100, 100, 1, "買い物");
        Screens.insertRecord(0, "2026/12/04", 100, 100, 1, "it's fine");
        TlistActivity list = openList();

        // A space, ASCII or ideographic, joins terms with OR: 公園 matches one memo and 買い物 another,
        // two rows in all.
        search(list, "公園 買い物");
        assertEquals(2, rows(list).size());
        search(list, "公園　買い物");
        assertEquals(2, rows(list).size());
        // A comma or 、 joins terms with AND: only one memo holds both 散歩 and 公園.
        search(list, "散歩,公園");
        assertEquals(List.of("2026/12/02(Wed)　0.1km|　夜の散歩と公園"), rows(list));
        search(list, "散歩、朝");
        assertEquals(List.of("2026/12/01(Tue)　0.1km|　朝の散歩"), rows(list));
        // A term that contains a single quote still matches its record.
        search(list, "it's");
        assertEquals(List.of("2026/12/04(Fri)　0.1km|　it's fine"), rows(list));
        search(list, "見つからない");
        // When nothing matches, one placeholder row データなし with an empty value is listed.
        assertEquals(List.of("データなし|"), rows(list));

        // Menu item 7 lists all four records again.
        shadowOf(list).clickMenuItem(7);
        assertEquals(4, rows(list).size());
    }

    @Test
    public void longPressDeleteRemovesTheRecordAndItsRouteRows() {
        long kept = Screens.insertRecord(0, "2026/12/01", 100, 100, 1, "残す");
        long gone = Screens.insertRecord(0, "2026/12/02", 100, 100, 1, "消す");
        ContentValues path = new ContentValues();
        path.put("lat", 35);
        path.put("dst", gone);
        RuntimeEnvironment.getApplication().getContentResolver().insert(PathTable.CONTENT_URI, path);
        TlistActivity list = openList();

        // Child 0 is the newest record, the one stored as gone. Item 0 of its long-press menu
        // leads to the 削除確認 dialog.
        list.listView.getChildAt(0).performLongClick();
        Screens.choose((AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog(), 0);
        Screens.press(Screens.dialogTitled("削除確認"), BUTTON_POSITIVE);

        assertEquals(0, Screens.count(TransTable.CONTENT_URI, "_id=" + gone));
        assertEquals(0, Screens.count(PathTable.CONTENT_URI, "dst=" + gone));
        assertEquals(1, Screens.count(TransTable.CONTENT_URI, "_id=" + kept));
        assertEquals(List.of("2026/12/01(Tue)　0.1km|　残す"), rows(list));
    }

    private static TransActivity openRecord(TlistActivity list, int position) {
        ListView view = list.listView;
        // peek leaves the request queued so that comeBack can take it and answer it.
        view.performItemClick(view.getChildAt(position), position, view.getItemIdAtPosition(position));
        Intent intent = shadowOf(list).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(TransActivity.class, intent).setup().get();
    }

    private static void comeBack(TlistActivity list, TransActivity record) {
        // Takes the queued request and passes the record screen's result code back to the list as
        // its activity result.
        Intent request = shadowOf(list).getNextStartedActivityForResult().intent;
        shadowOf(list).receiveResult(request, shadowOf(record).getResultCode(), null);
    }

    @Test
    public void returningFromAnUpdateSelectsThatRecordAndFromADeleteTheOneAbove() {
        // Four records on consecutive days; newest first, position 2 holds day 2 and position 3
        // holds day 1, the last row.
        for (int day = 1; day <= 4; day++) {
            Screens.insertRecord(0, "2026/12/0" + day, 100, 100, 1, "day " + day);
        }
        TlistActivity list = openList();

        TransActivity record = openRecord(list, 2);
        ((EditText) record.findViewById(1004)).setText("changed");
        Screens.button(record, "登録確定").performClick();
        comeBack(list, record);
        // After an update the list selects the same position and shows the new memo there.
        assertEquals(2, list.selectedPosition);
        assertEquals("　changed", ((TextPair) list.listView.getAdapter().getItem(2)).value.toString());

        record = openRecord(list, 3);
        Screens.button(record, "削除").performClick();
        Screens.press(Screens.dialogTitled("削除確認"), BUTTON_POSITIVE);
        comeBack(list, record);
        // Deleting the last row leaves three rows and selects position 2, the row above it; the
        // record screen returned RESULT_OK.
        assertEquals(3, rows(list).size());
        assertEquals(2, list.selectedPosition);
        assertEquals(Activity.RESULT_OK, shadowOf(record).getResultCode());
    }
}
