/*
 * Renders the main screen for a person to look at instead of checking it, so it makes no
 * assertions. It builds TpedActivity and prints every visible, non-empty text in its view tree and
 * in each dialog shown during startup. It then draws the decor view into a bitmap and writes that
 * to a PNG file. Native graphics mode makes the drawing produce real pixels.
 */
package com.cylelia.tped;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: not a test, it asserts nothing. It opens the main screen under Robolectric, prints
 * the texts on it and on the dialogs it opened, and renders the screen to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void run() throws Exception {
        TpedActivity activity = Robolectric.buildActivity(TpedActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        System.out.println("== Main screen ==");
        printTexts(root);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            System.out.println("== Dialog ==");
            printTexts(dialog.getWindow().getDecorView());
        }
        // The bitmap takes the decor view's size after setup has laid it out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream fails if the target
        // directory does not exist.
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getPath());
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with all its children; otherwise the tree
        // is walked depth-first in child order.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
