package com.cylelia.tped;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void mainScreenShowsStartStepsAndWalkTime() {
        TpedActivity activity = Robolectric.buildActivity(TpedActivity.class).setup().get();

        assertTrue(activity.startText.getText().toString().startsWith(" 開始:"));
        assertTrue(activity.stepText.getText().toString().startsWith(" 歩数:0"));
        assertTrue(activity.timeText.getText().toString().startsWith(" 歩行時間:"));
    }
}
