/*
 * Exercises ticket purchase, started from the main screen's menu item 30000, which opens an amount
 * dialog titled TITLE. buy picks an amount by index, or none, and presses OK. The test that
 * expects a paid purchase calls e_2.payNextFlowForTest beforehand. The tests then check the
 * resulting toast or failure message, the Trans2Table row and the InfoActivity that is started.
 * Without a network only a toast appears and the dialog is never shown.
 */
package com.cylelia.tped;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;

import com.android.billingclient.api.e_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.tkd.data.Trans2Table;

/** チケット購入 through the billing stand-in, which answers unpaid unless a test pays. */
@RunWith(RobolectricTestRunner.class)
public class TicketTest {
    private static final String TITLE = "ランキングページチケット1カ月分100円です";

    /**
     * Passing a negative amount skips the choice, so OK is pressed with nothing selected.
     */
    private static void buy(TpedActivity activity, int amount) {
        shadowOf(activity).clickMenuItem(30000);
        AlertDialog amounts = Screens.dialogTitled(TITLE);
        if (amount >= 0) Screens.choose(amounts, amount);
        Screens.press(amounts, BUTTON_POSITIVE);
    }

    @Test
    public void okWithoutAnAmountSaysNothingIsChosen() {
        TpedActivity activity = Screens.startMain();
        buy(activity, -1);
        assertEquals("選択されていません", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnpaidFlowShowsThePurchaseFailure() {
        TpedActivity activity = Screens.startMain();
        buy(activity, 2);
        assertEquals("チケットアイテム購入に失敗しました",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aPaidPurchaseIsConsumedRecordedAndShown() {
        TpedActivity activity = Screens.startMain();
        // Clears earlier starts so the next started activity is the one that follows the purchase.
        shadowOf(activity).clearNextStartedActivities();
        e_2.payNextFlowForTest();
        buy(activity, 2);

        try (Cursor c = Screens.query(Trans2Table.CONTENT_URI, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            // Choosing item 2 stores one row with distance 600, and InfoActivity is started with a
            // pred extra of 300.
            assertEquals(600, c.getInt(c.getColumnIndex("distance")));
        }
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(300, intent.getIntExtra("pred", 0));
    }

    @Test
    public void withoutANetworkOnlyTheNetworkToastShows() {
        TpedActivity activity = Screens.startMain();
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info makes the app treat the device as offline.
        shadowOf(network).setActiveNetworkInfo(null);

        shadowOf(activity).clickMenuItem(30000);

        assertEquals("ネットワークに接続してください", ShadowToast.getTextOfLatestToast());
        assertNull(Screens.dialogTitled(TITLE));
    }
}
