/*
 * Feeds accelerometer events through Robolectric's shadow sensor manager and checks how
 * AlarmService2 turns them into steps. The service's counters are static and survive from test to
 * test, so the @Before method resets stepCount, totalTime and paused and registers a fresh
 * accelerometer. swing sleeps between samples so the service sees real time gaps. The tests then
 * read the static counter, the foreground notification and the main screen's step text.
 */
package com.cylelia.tped;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** AlarmService2 counts steps from accelerometer swings, spread out in real time. */
@RunWith(RobolectricTestRunner.class)
public class StepCountingTest {
    private ShadowSensorManager sensors;
    private Sensor accelerometer;

    @Before
    public void accelerometer() {
        // Static state kept from a previous test would otherwise change every count asserted
        // below.
        AlarmService2.stepCount = 0;
        AlarmService2.totalTime = 0;
        AlarmService2.paused = false;
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        sensors = shadowOf(manager);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Added before any service is built in the tests below.
        sensors.addSensor(accelerometer);
    }

    private void send(float z) {
        sensors.sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {0f, 0f, z}).build());
    }

    /** Each swing: a peak, a trough 150 ms later, then a sample 100 ms after the trough. */
    private void swing(float high, float low, int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            send(high);
            Thread.sleep(150);
            send(low);
            Thread.sleep(100);
            send(9.8f);
        }
    }

    @Test
    public void walkingSwingsCountStepsThatReachTheMainScreen() throws Exception {
        TpedActivity activity = Screens.startMain();
        // startCommand with flags 0 and start id 1 starts the service and posts its foreground
        // notification.
        AlarmService2 service = Robolectric.buildService(AlarmService2.class).create().startCommand(0, 1).get();
        Notification notice = shadowOf(service).getLastForegroundNotification();
        // With the counters reset the notification shows 0.0 km, 0 steps and 0 minutes 0 seconds.
        assertEquals("現在の走行距離は 0.0kmです（0歩,0分0秒）",
                notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Eleven swings open a burst and count together; each swing after that counts one.
        swing(12f, 8f, 15);
        // Runs the main looper so the main screen receives the updated count before its text is
        // read.
        Screens.idle();

        assertEquals(15, AlarmService2.stepCount);
        // At the default step length of 100 cm, 15 steps make 15 m.
        assertEquals(" 歩数:15 距離:15m", activity.stepText.getText().toString());

        // 情報更新 takes the counts from the running service.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(activity, AlarmService2.class);
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        // Zeroing the main screen's own count means the refreshed text can only come from the
        // service, which is listed as running.
        TpedActivity.stepCount = 0;
        Screens.button(activity, "情報更新").performClick();
        assertEquals(" 歩数:15 距離:15m", activity.stepText.getText().toString());
    }

    @Test
    public void stepsSinceTheLastSaveOutliveAServiceRestart() throws Exception {
        ServiceController<AlarmService2> service =
                Robolectric.buildService(AlarmService2.class).create().startCommand(0, 1);
        swing(12f, 8f, 12);
        assertEquals(12, AlarmService2.stepCount);

        service.destroy();
        // A new instance created after destroy must still report the 12 steps.
        Robolectric.buildService(AlarmService2.class).create();

        assertEquals(12, AlarmService2.stepCount);
    }

    @Test
    public void swingsBelowTheSensitivityCountNothing() throws Exception {
        Robolectric.buildService(AlarmService2.class).create();

        // A squared swing of 100 - 80 = 20 stays below level 5's threshold of 30.
        swing(10f, 8.95f, 13);

        assertEquals(0, AlarmService2.stepCount);
    }
}
