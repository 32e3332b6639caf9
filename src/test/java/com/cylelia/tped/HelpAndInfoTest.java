/*
 * Robolectric tests of the help page and of InfoActivity. The help test builds helpActivity from
 * the intent the main screen started, and checks the bundled asset it loads. info(code) builds
 * InfoActivity with the section code in the "pred" extra. The tests then check each section's text
 * and background picture, and that successive touches hide and restore the text.
 */
package com.cylelia.tped;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.webkit.WebView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** ヘルプ shows the bundled page; InfoActivity shows each section's place. */
@RunWith(RobolectricTestRunner.class)
public class HelpAndInfoTest {

    @Test
    public void helpLoadsTheBundledPage() throws Exception {
        TpedActivity main = Screens.startMain();
        shadowOf(main).clickMenuItem(20002);
        // Robolectric does not launch started activities, so the recorded intent is used to build
        // helpActivity here.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        helpActivity help = Robolectric.buildActivity(helpActivity.class, intent).setup().get();

        WebView page = help.findViewById(R.id.myWebVew);
        assertEquals("file:///android_asset/helptped.html", shadowOf(page).getLastLoadedUrl());
        try (InputStream in = help.getAssets().open("helptped.html")) {
            // The asset must exist and, read as UTF-8, contain the word ヘルプ.
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("ヘルプ"));
        }
    }

    private static InfoActivity info(int code) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InfoActivity.class);
        intent.putExtra("pred", code);
        return Robolectric.buildActivity(InfoActivity.class, intent).setup().get();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eachSectionCodeShowsItsPlaceOverItsOwnPicture() {
        // Codes are paired by index with places: 0 to 8 and the hundreds 100 to 500 each name one
        // place.
        int[] codes = {0, 1, 2, 3, 4, 5, 6, 7, 8, 100, 200, 300, 400, 500};
        String[] places = {"日本橋", "箱根宿", "由比宿", "金谷宿", "舞坂宿", "岡崎宿", "亀山宿", "石部宿",
                "三条大橋", "小田原宿", "原宿", "蒲原宿", "丸子宿", "庄野宿"};
        Set<Integer> colours = new HashSet<>();
        // Seeding the set with the fallback drawable's corner colour makes any section showing
        // that drawable fail the add below.
        colours.add(BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(),
                R.drawable.tkd0057).getPixel(0, 0));
        for (int i = 0; i < codes.length; i++) {
            InfoActivity info = info(codes[i]);
            // The text begins with the place in brackets, then CRLF and an opening 「.
            assertTrue(info.textView.getText().toString().startsWith("[" + places[i] + "]\r\n「"));
            // Each section's asset has a colour of its own, none the fallback drawable's.
            Bitmap back = ((BitmapDrawable) info.layout.getBackground()).getBitmap();
            // Set.add returns false for a colour already seen, and the place name in the message
            // shows which section repeated a picture.
            assertTrue(places[i], colours.add(back.getPixel(back.getWidth() / 2, back.getHeight() / 2)));
        }
    }

    @Test
    public void aTouchHidesTheTextAndTheNextShowsIt() {
        InfoActivity info = info(1);
        String text = info.textView.getText().toString();

        touch(info);
        assertEquals("", info.textView.getText().toString());
        touch(info);
        assertEquals(text, info.textView.getText().toString());
    }

    private static void touch(InfoActivity info) {
        // A down event and an up event 50 ms later make one touch, and both must report that they
        // were handled.
        assertTrue(info.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        assertTrue(info.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0)));
    }
}
