/*
 * Robolectric tests of TpedActivity's main screen: first start, the section info screens, reset,
 * the settings menu and exit. The tests share state through static counters on TpedActivity and
 * AlarmService2, through SharedPreferences files and through the setting row. The counters are
 * zeroed before each test, the preferences are read with prefs, and the setting row with
 * Screens.settingInt. Dialogs are found by title and pressed through Screens, and menu items are
 * clicked by id.
 */
package com.cylelia.tped;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import app.tkd.data.TransTable;

/** Main screen: first start, sections, reset, the settings menu and exit. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void noServiceCounts() {
        // The service counters are static and would carry over between tests, so each test starts
        // from zero.
        AlarmService2.stepCount = 0;
        AlarmService2.totalTime = 0;
        AlarmService2.lastStepTime = 0;
        AlarmService2.paused = false;
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Started activities are drained until one of the given class turns up; earlier ones are
     * consumed, and null means none was started.
     */
    private static Intent nextStarted(TpedActivity activity, Class<?> cls) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent().getClassName().equals(cls.getName())) return intent;
        }
        return null;
    }

    @Test
    public void mainScreenShowsStartStepsAndWalkTime() {
        TpedActivity activity = Screens.startMain();

        assertTrue(activity.startText.getText().toString().startsWith(" 開始:"));
        assertEquals(" 歩数:0 距離:0m", activity.stepText.getText().toString());
        assertEquals(" 歩行時間:0分0秒", activity.timeText.getText().toString());
        // Opening the main screen also starts AlarmService2.
        ComponentName service = shadowOf(activity.getApplication()).getNextStartedService().getComponent();
        assertEquals(AlarmService2.class.getName(), service.getClassName());
    }

    @Test
    public void firstStartAsksTheStepLengthOnceAndTheNoticeStopsAfterOk() {
        Screens.startMain();
        // The step-length question only appears on a first start.
        AlertDialog ask = Screens.dialogTitled("一歩距離(cm)(200cm以下)");
        ((EditText) shadowOf(ask).getView()).setText("70");
        Screens.press(ask, BUTTON_POSITIVE);
        Screens.press(Screens.dialogTitled("お知らせ"), BUTTON_POSITIVE);

        assertEquals(70, Screens.settingInt("wk1"));
        // Ok stores 70 in wk1 and sets iniflg to 1, and that flag keeps both dialogs from showing
        // on the next start.
        assertEquals(1, prefs("PEDREC_SAVE").getInt("iniflg", 0));

        Screens.startMain();
        assertNull(Screens.dialogTitled("一歩距離(cm)(200cm以下)"));
        assertNull(Screens.dialogTitled("お知らせ"));
        assertEquals(70, TpedActivity.stepLength);
    }

    @Test
    public void eachSectionOpensItsInfoOncePerChallenge() {
        TpedActivity activity = Screens.startMain();
        // The first start opens the info screen for section 0.
        assertEquals(0, nextStarted(activity, InfoActivity.class).getIntExtra("pred", -1));

        // 102200 steps of 100 cm reach the second section (102.2 km).
        Screens.insertRecord(0, "2026/12/01", 102200, 102200, 1, "");
        Screens.button(activity, "情報更新").performClick();
        assertEquals(1, nextStarted(activity, InfoActivity.class).getIntExtra("pred", -1));

        // A second refresh at the same distance opens nothing, since section 1 has already been
        // shown this challenge.
        Screens.button(activity, "情報更新").performClick();
        assertNull(nextStarted(activity, InfoActivity.class));
    }

    @Test
    public void resetWithNoStepsResetsAtOnce() {
        TpedActivity activity = Screens.startMain();
        // The service count is 0 from the setup step, and the reset then skips its confirmation,
        // even though TpedActivity.stepCount is 300, and saves 0 as pedcnt.
        TpedActivity.stepCount = 300;

        Screens.button(activity, "リセット").performClick();

        assertNull(Screens.dialogTitled("リセット確認"));
        assertEquals(0, TpedActivity.stepCount);
        assertEquals(0, prefs("PREV_RES").getInt("pedcnt", -1));
    }

    @Test
    public void resetYesSavesTheWalkAndZeroesTheCounts() {
        TpedActivity activity = Screens.startMain();
        AlarmService2.stepCount = 1500;
        // 3723000 ms is 3723 s, which is 1 h 2 min 3 s; the saved record stores it as fat and
        // writes it into the memo.
        AlarmService2.totalTime = 3723000;

        Screens.button(activity, "リセット").performClick();
        Screens.press(Screens.dialogTitled("リセット確認"), BUTTON_POSITIVE);

        try (Cursor c = Screens.query(TransTable.CONTENT_URI, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(1500, c.getInt(c.getColumnIndex("ws")));
            // With the seeded step length of 100 cm, 1500 steps give 1500 m.
            assertEquals(1500, c.getInt(c.getColumnIndex("distance")));
            assertEquals(3723, c.getInt(c.getColumnIndex("fat")));
            assertTrue(c.getString(c.getColumnIndex("amemo")).startsWith("1500歩(1時間2分3秒), "));
        }
        assertEquals(" 歩数:0", activity.stepText.getText().toString());
        assertEquals(0, AlarmService2.stepCount);
    }

    @Test
    public void resetNoZeroesTheCountsWithoutARecordAndTheyStayZero() {
        TpedActivity activity = Screens.startMain();
        AlarmService2.stepCount = 1500;
        TpedActivity.stepCount = 1500;
        // Saving first puts 1500 in the preferences, so the test can show that No clears the saved
        // count too.
        TpedActivity.saveWalkData();

        Screens.button(activity, "リセット").performClick();
        Screens.press(Screens.dialogTitled("リセット確認"), BUTTON_NEGATIVE);

        assertEquals(0, Screens.count(TransTable.CONTENT_URI, null));
        assertEquals(" 歩数:0", activity.stepText.getText().toString());
        // A new main screen still shows 0, so the saved 1500 did not come back.
        assertEquals(" 歩数:0 距離:0m", Screens.startMain().stepText.getText().toString());
    }

    private static void assertServiceRestarted(TpedActivity activity) {
        ShadowApplication app = shadowOf(activity.getApplication());
        // Only the stop half of the restart is checked, as the next stopped service.
        assertEquals(AlarmService2.class.getName(), app.getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void stepLengthSettingKeepsOneTo200ElseTakes100() {
        TpedActivity activity = Screens.startMain();
        // Each pair is the value typed and the value kept: 75 is kept, while 250 and 0 fall
        // outside 1 to 200 and become 100.
        for (String[] typedAndKept : new String[][] {{"75", "75"}, {"250", "100"}, {"0", "100"}}) {
            shadowOf(activity).clickMenuItem(20004);
            AlertDialog dialog = Screens.dialogTitled("一歩距離(cm)(200cm以下)");
            ((EditText) shadowOf(dialog).getView()).setText(typedAndKept[0]);
            Screens.press(dialog, BUTTON_POSITIVE);
            assertEquals(Integer.parseInt(typedAndKept[1]), Screens.settingInt("wk1"));
            assertEquals("設定値[" + typedAndKept[1] + "cm]", ShadowToast.getTextOfLatestToast());
        }
        assertServiceRestarted(activity);
    }

    /** Opens the menu item's choice dialog, picks the item and presses Ok. */
    private static void choose(TpedActivity activity, int menuItem, String title, int index) {
        shadowOf(activity).clickMenuItem(menuItem);
        AlertDialog dialog = Screens.dialogTitled(title);
        // The choice is picked by its zero-based index in the dialog's list.
        Screens.choose(dialog, index);
        Screens.press(dialog, BUTTON_POSITIVE);
    }

    @Test
    public void choiceSettingsReachTheSettingRowAndPrefsAndRestartTheService() {
        TpedActivity activity = Screens.startMain();

        // Sensitivity and sensor rate store the chosen index plus one (6 becomes 7, 1 becomes 2),
        // while auto-off below stores the index itself (3 stays 3).
        choose(activity, 3, "感度設定", 6);
        assertEquals(7, Screens.settingInt("busflg"));
        assertEquals(7, prefs("PREV_RES").getInt("sense", 0));
        assertServiceRestarted(activity);

        choose(activity, 20000, "センサー頻度設定", 1);
        assertEquals(2, Screens.settingInt("fastflg"));
        assertEquals(2, prefs("PREV_RES").getInt("fastflg", 0));
        assertEquals("センサー頻度 [速い]", ShadowToast.getTextOfLatestToast());

        choose(activity, 5, "自動終了設定", 3);
        assertEquals(3, Screens.settingInt("clkflg"));
        assertEquals(3, prefs("PREV_RES").getInt("autooff", 0));
        assertEquals("自動終了 [30分後]", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void challengeNumberSettingMovesTheMapToThatChallenge() {
        TpedActivity activity = Screens.startMain();
        Screens.insertRecord(2, "2026/12/01", 5000, 5000, 1, "");
        // Consuming the section 0 screen from the start leaves only screens opened by the change
        // for the final check.
        nextStarted(activity, InfoActivity.class);

        shadowOf(activity).clickMenuItem(10000);
        AlertDialog dialog = Screens.dialogTitled("回数設定（1以上）");
        ((EditText) shadowOf(dialog).getView()).setText("3");
        Screens.press(dialog, BUTTON_POSITIVE);

        // The number typed counts from 1 and dorder from 0, so typing 3 stores 2 and the toast
        // reads 3回目.
        assertEquals(2, Screens.settingInt("dorder"));
        assertEquals(2, prefs("PREV_RES").getInt("challnum", 0));
        assertEquals("回数 [3回目]", ShadowToast.getTextOfLatestToast());
        // The new challenge's baseline comes from its own records: 5000 m, so no section is new.
        assertEquals(4999, prefs("INFO_RES").getInt("kanpo2", -1));
        assertNull(nextStarted(activity, InfoActivity.class));
    }

    @Test
    public void turningTheScreenKeepsOneStatusReceiver() {
        // recreate destroys the activity and builds a new one, and a single receiver means the old
        // one was unregistered.
        Robolectric.buildActivity(TpedActivity.class).setup().recreate();

        assertEquals(1, Screens.statusReceivers());
    }

    @Test
    public void backAsksThenOkSavesStopsTheServiceAndFinishes() {
        // The test keeps its own controller so it can destroy the activity later.
        ActivityController<TpedActivity> screen = Robolectric.buildActivity(TpedActivity.class).setup();
        TpedActivity activity = screen.get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        Screens.press(Screens.dialogTitled("終了確認"), BUTTON_NEGATIVE);
        // Pressing No leaves the screen running.
        assertFalse(activity.isFinishing());

        TpedActivity.stepCount = 42;
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        Screens.press(Screens.dialogTitled("終了確認"), BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        // Ok saves the current step count as pedcnt before finishing.
        assertEquals(42, prefs("PREV_RES").getInt("pedcnt", 0));
        assertEquals(AlarmService2.class.getName(),
                shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());
        // Destroying the activity unregisters its status receiver.
        screen.destroy();
        assertEquals(0, Screens.statusReceivers());

        // The next start shows the steps walked up to the exit.
        TpedActivity.stepCount = 0;
        assertEquals(" 歩数:42 距離:42m", Screens.startMain().stepText.getText().toString());
    }
}
