/*
 * Checks the ranking screen's send and delete actions end to end against a RankingServer that each
 * test starts on a free loopback port. startServer publishes that server's address through the
 * tped.server system property so the app posts there, and stopServer clears it again. Each test
 * fills the nickname, alphabet and city fields and clicks a button. It then polls the server's
 * listing until it changes, because the post completes only after later main-looper work. Finally
 * it checks the page the app opened and what it saved in its setting row.
 */
package com.cylelia.tped;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.widget.EditText;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.tkd.data.Trans2Table;
import ranking.RankingServer;

/** ﾗﾝｷﾝｸﾞ: 情報送信 and 情報削除 against the ranking server stand-in on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public class RankingTest {
    private RankingServer server;
    private String address;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server bind any free port; the value start returns is the port used to
        // build the address.
        server = new RankingServer(0);
        address = "http://127.0.0.1:" + server.start() + "/";
        // Set before any activity is started, and cleared in stopServer so the address does not
        // carry over into other test classes in the same JVM.
        System.setProperty("tped.server", address);
    }

    @After
    public void stopServer() {
        System.clearProperty("tped.server");
        server.stop();
    }

    private String ranking() throws Exception {
        // Reads the server's whole listing as UTF-8 text; an empty string means the server lists
        // no entries.
        try (InputStream in = new URL(address + "tkdusrranking0.php").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Waits for UploadTask's post to change what the server lists. */
    private String rankingOnceItIsNot(String before) throws Exception {
        // Up to 1000 rounds of 10 ms, about ten seconds in all. Each round first runs pending
        // main-looper work so the task's result can be delivered before the listing is read again.
        for (int i = 0; i < 1000; i++) {
            Screens.idle();
            String now = ranking();
            if (!now.equals(before)) return now;
            Thread.sleep(10);
        }
        throw new AssertionError("the server never changed");
    }

    private static SettingActivity2 openRanking(TpedActivity main) {
        SettingActivity2 ranking = Screens.openFrom(main, "ﾗﾝｷﾝｸﾞ", SettingActivity2.class);
        // Drops any starts still queued on the main screen so none of them is mistaken for one
        // started by the ranking screen.
        shadowOf(main).clearNextStartedActivities();
        return ranking;
    }

    /**
     * Views 10, 11 and 12 are filled in the order nickname, alphabet, city.
     */
    private static void fill(SettingActivity2 ranking, String nick, String alphabet, String city) {
        ((EditText) ranking.findViewById(10)).setText(nick);
        ((EditText) ranking.findViewById(11)).setText(alphabet);
        ((EditText) ranking.findViewById(12)).setText(city);
    }

    @Test
    public void sendUploadsTheTotalsAndTheServerListsThem() throws Exception {
        TpedActivity main = Screens.startMain();
        // Only route-counted records (plusd 1) with aid 0 enter the totals: 6000 + 4000 = 10000.
        // The plusd 0 row and the aid 1 row are left out, and a date that carries a time of day
        // still counts.
        Screens.insertRecord(0, "2026/12/01 08:00", 6000, 6000, 1, "");
        Screens.insertRecord(0, "2026/12/05", 4000, 4000, 1, "");
        Screens.insertRecord(0, "2026/12/06", 9000, 9000, 0, "not on the route");
        Screens.insertRecord(1, "2026/12/07", 9000, 9000, 1, "another challenge");
        // More tickets bought in the last three days than the 50 that the upload lists.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // 51 ticket rows in Trans2Table, all stamped with the current time, each with distance
        // 200.
        for (int i = 0; i < 51; i++) {
            ContentValues ticket = new ContentValues();
            ticket.put("aid", "order" + i);
            ticket.put("adate", now);
            ticket.put("distance", 200);
            main.getContentResolver().insert(Trans2Table.CONTENT_URI, ticket);
        }
        SettingActivity2 ranking = openRanking(main);
        fill(ranking, "たろう", "Taro 2", "東京");

        Screens.button(ranking, "情報送信").performClick();

        // 10000 steps of 100 cm over 1 to 5 December: 10000 m in 5 days, category 0, challenge 1.
        assertEquals("1\tたろう\tTaro 2\t東京\t10000\t5\t0\t1\n", rankingOnceItIsNot(""));
        // The page opened after sending carries the URL-encoded nickname and the totals as query
        // parameters; only the prefix up to p= is compared.
        Intent page = shadowOf(ranking).getNextStartedActivity();
        assertTrue(page.getDataString().startsWith("http://ranking.example/tkdusrranking0.php?a="
                + URLEncoder.encode("たろう", "UTF-8") + "&b=0&d=10000&k=1&day=5&p="));
        // Sending also stores the nickname in the setting row.
        assertEquals("たろう", Screens.settingString("nick"));
    }

    @Test
    public void anEmptyNicknameIsRefusedAndNothingIsSent() throws Exception {
        SettingActivity2 ranking = openRanking(Screens.startMain());
        fill(ranking, "", "Taro", "東京");

        Screens.button(ranking, "情報送信").performClick();

        assertEquals("ニックネーム欄が空白です", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(ranking).getNextStartedActivity());
        // Leaves time for any upload that was wrongly started to reach the server before the empty
        // listing is checked.
        Thread.sleep(200);
        assertEquals("", ranking());
    }

    @Test
    public void deleteRemovesTheEntry() throws Exception {
        TpedActivity main = Screens.startMain();
        Screens.insertRecord(0, "2026/12/01", 6000, 6000, 1, "");
        SettingActivity2 ranking = openRanking(main);
        fill(ranking, "はなこ", "Hanako", "大阪");
        Screens.button(ranking, "情報送信").performClick();
        // The send comes first so there is an entry to delete, and its listing is kept as the
        // baseline for the poll below.
        String listed = rankingOnceItIsNot("");
        // Clears the page started by the send so the next check sees only the page started by the
        // delete.
        shadowOf(ranking).clearNextStartedActivities();

        // Menu item 2 leads to the 情報削除確認 dialog, and its positive button confirms the delete.
        shadowOf(ranking).clickMenuItem(2);
        Screens.press(Screens.dialogTitled("情報削除確認"), BUTTON_POSITIVE);

        assertEquals("", rankingOnceItIsNot(listed));
        // Here the a parameter is empty, unlike on the send page, while the totals from the single
        // record still follow.
        assertTrue(shadowOf(ranking).getNextStartedActivity().getDataString()
                .startsWith("http://ranking.example/tkdusrranking1.php?a=&b=0&d=6000&k=1&day=1"));
    }
}
