/*
 * Background accelerometer step counter run as an Android service. onCreate takes a partial wake
 * lock, registers for accelerometer events at a rate chosen by the fast flag, and restores
 * settings from shared preferences and counts from a content-provider row. onSensorChanged turns
 * swings in squared acceleration into steps: eleven qualifying swings in a row open a burst and
 * are credited together, and later swings within five seconds add one each. The count, walking
 * time and last step time are static fields shared with the activity; they are saved through the
 * content provider, shown in a foreground notification and broadcast. After two minutes without a
 * step the service pauses until the next start command.
 */
package com.cylelia.tped;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import app.tkd.data.CategoryTable;
import app.tkd.data.ContentOps;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;

public class AlarmService2 extends Service implements SensorEventListener {
    PowerManager.WakeLock wakeLock;
    PowerManager powerManager;

    private SensorManager sensorManager;
    private Sensor stepSensor ;
    /**
     * When nonzero, the two-minute auto pause in onSensorChanged is skipped.
     */
    private int activityRecFlag = 0;
    /**
     * 0 selects the NORMAL sensor delay, 1 selects UI, and any other value selects GAME.
     */
    private int fastFlag = 1;
    private int sensorDelay = SensorManager.SENSOR_DELAY_NORMAL;
    private int autoOffMinutes = 5;
    /**
     * Higher levels lower the swing threshold, (11 - senseLevel) * 5: level 5 gives 30, level 10
     * gives 5.
     */
    private int senseLevel = 5;
    /**
     * The peak and its time bound the current two-second window; minValue is the lowest reading
     * seen after that peak.
     */
    float peakValue = 0;
    float minValue = 10000;
    long peakTime = 0;
    long minTime = 0;
    long lastResetTime = 0;
    public static long lastStepTime = 0;
    /**
     * True while steps are counted one by one after a burst has opened.
     */
    public static boolean inBurst = false;
    /**
     * Counts qualifying swings toward a burst: 0 is idle and 1 to 10 are swings already seen in
     * the current segment.
     */
    int stepState = 0;
    /**
     * Time of the last step or segment start; both the walking-time increments and the pause
     * timeout are measured from it.
     */
    long segmentStart = Calendar.getInstance().getTimeInMillis();
    public static int stepCount = 0;
    private int stepDetected = 0;
    public static long totalTime = 0; // in msec
    public static boolean paused  = false;
    long lastNotifyTime = Calendar.getInstance().getTimeInMillis();
    /**
     * Read from the activity when the instance is built; the distance formula divides by 100 and
     * then by 1000, treating the stride as centimetres.
     */
    int stride = TpedActivity.stepLength;

    // Interface to Activity
    @Override
    public final IBinder onBind(Intent intent) {
        // No binder is returned, so clients start this service rather than binding to it.
        return null;
    }

    @Override
    public final void onCreate() {
        inBurst = false;
        powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off, so sensor events keep
        // arriving.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "My tag:tped_desu");
        wakeLock.acquire();
        // ContentOps needs the resolver before loadState and saveState use it.
        ContentOps.setResolver(getContentResolver());
        // These activity values are defaults; the preference reads below overwrite them.
        senseLevel      = TpedActivity.sensitivity;
        autoOffMinutes  = TpedActivity.autoOffMinutes;
        fastFlag    = TpedActivity.fastFlag;
        if (fastFlag == 0) {
            sensorDelay = SensorManager.SENSOR_DELAY_NORMAL;
        } else if (fastFlag == 1) {
            sensorDelay = SensorManager.SENSOR_DELAY_UI;
        } else {
            sensorDelay = SensorManager.SENSOR_DELAY_GAME;
        }
        // センサーハンドラーを登録
        sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> sensor_list = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        if(sensor_list.size() > 0){
            stepSensor = sensor_list.get(0);
        }
        if(stepSensor != null) {
            sensorManager.registerListener(this, stepSensor , sensorDelay);
        }else{
            Toast.makeText(this, "万歩計を開始できませんでした。", Toast.LENGTH_LONG).show();
            // Without an accelerometer the service shows a toast and stops itself.
            stopSelf();
        }
        try {
            stopForeground(true);
        } catch (Exception e) {
        }

        try {
            // Preferences replace the activity values; loadState then replaces the count, time and
            // last step time again if the content row exists.
            SharedPreferences prefs = getSharedPreferences("PREV_RES", Context.MODE_PRIVATE |
                    Context.MODE_MULTI_PROCESS);
            activityRecFlag = prefs.getInt("actrecflg", 0);
            stepCount = prefs.getInt("pedcnt", 0);
            totalTime = prefs.getLong("wtime", 0);
            senseLevel      = prefs.getInt("sense", 5);
            autoOffMinutes  = prefs.getInt("autooff", 5);
            lastStepTime    = prefs.getLong("edmtime",0);
            fastFlag        = prefs.getInt("fastflg", 1);
            loadState();
            // The recomputed delay takes effect when onStartCommand re-registers the listener
            // after a pause.
            if (fastFlag == 0) {
                sensorDelay = SensorManager.SENSOR_DELAY_NORMAL;
            } else if (fastFlag == 1) {
                sensorDelay = SensorManager.SENSOR_DELAY_UI;
            } else {
                sensorDelay = SensorManager.SENSOR_DELAY_GAME;
            }
        } catch (Exception e){
            e.printStackTrace();
        }


    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
            // A start command after an auto pause resumes counting instead of refreshing the
            // notification, and returns early.
            if (paused) {
                TpedActivity.sleepFlag = false;
                // Resetting segmentStart keeps the paused gap out of walking time and stops the
                // two-minute check from pausing again at once.
                segmentStart = Calendar.getInstance().getTimeInMillis();
                if (stepSensor != null && paused) {
                    // Unregistering first avoids a duplicate registration; order -250 tells the
                    // receiver that counting resumed.
                    sensorManager.unregisterListener(this);
                    sensorManager.registerListener(this, stepSensor, sensorDelay);
                    broadcastStatus(stepCount, totalTime, lastStepTime,  -250);
                }
                paused = false;
                if (!wakeLock.isHeld())
                    wakeLock.acquire();
                return START_STICKY;
            }
            try {
                String hms    = "";
                // Example: totalTime 3,725,000 ms gives hour 1, min 2 and sec 5.
                long sec  = (totalTime % 60000)/1000;
                long hour = totalTime/3600000;
                long min  = (totalTime % 3600000)/60000;
                if (hour > 0) hms = String.valueOf(hour) + "時間" ;
                String shms =  "（" + String.valueOf(stepCount) + "歩," + hms
                        + String.valueOf(min) + "分" + String.valueOf(sec) + "秒）" ;
                // Example: 1000 steps with stride 70 gives 70000 / 100 / 1000 = 0.7 km, shown as
                // "0.7".
                float km = (float) stepCount * stride / 100.0f / 1000.0f;
                DecimalFormat df = new DecimalFormat("0.0");
                showForegroundNotification(this, "現在の走行距離は " + df.format(km) + "kmです" + shms);

                // With a zero count, the stored preference count and time are zeroed and the
                // current fields are written to the content row.
                if (stepCount == 0) {
                    SharedPreferences prefData = getSharedPreferences("PREV_RES",
                            Context.MODE_PRIVATE|Context.MODE_MULTI_PROCESS);
                    SharedPreferences.Editor textEdit = prefData.edit();
                    textEdit.putInt("pedcnt", 0);
                    textEdit.putLong("wtime", 0);
                    textEdit.commit();
                    saveState();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        return START_STICKY;
    }

  
    @Override
    public final void onDestroy() {
        try {
            // Failures here are swallowed so the foreground removal and the save below still run.
            sensorManager.unregisterListener(this);
            if (wakeLock.isHeld()) wakeLock.release();
        } catch (Exception e) {
        }
        stopForeground(true);
        // Steps counted since the last periodic save are kept for the next start's loadState.
        saveState();
        // A run with no recorded step still reports a nonzero last-step time to the activity.
        if (lastStepTime == 0) lastStepTime = Calendar.getInstance().getTimeInMillis();
        // The broadcast goes out only while the activity is in the foreground and the screen is
        // on.
        if (TpedActivity.inForeground && powerManager.isScreenOn())
        broadcastStatus(stepCount, totalTime, lastStepTime,  0);
    }
 // Sensor:S

        @Override
        public final void onSensorChanged(SensorEvent event) {
        long stepTime;
        String hms;
            long rightNowMillis, elaps;
            float x = 0,y = 0, z = 0;
            float resultant = 0;
            float sensitivity = 0;
            if(event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) return;

            x = event.values[0];
            y = event.values[1];
            z = event.values[2];
            // Squared magnitude with no square root; a phone at rest reads about 9.81², roughly
            // 96.
            resultant = (float) Math.pow(x, 2) + (float) Math.pow(y, 2) + (float) Math.pow(z, 2);
            sensitivity = (((11 - senseLevel) * 5));
            rightNowMillis = Calendar.getInstance().getTimeInMillis();

            elaps = rightNowMillis - segmentStart;
            // After a resume, segmentStart can be later than lastNotifyTime; moving the mark
            // forward delays the ten-minute notice to ten minutes after the resume.
            if (segmentStart >  lastNotifyTime) lastNotifyTime = segmentStart;
            if (rightNowMillis - lastNotifyTime > 10 * 60000) {
                // After the line above, this holds only when lastNotifyTime equals segmentStart,
                // so a save happens only if no notice came since the segment began.
                if (lastNotifyTime <= segmentStart) saveState();
                lastNotifyTime = rightNowMillis;
                hms    = "";
                long sec  = (totalTime % 60000) / 1000;
                long hour = totalTime/3600000;
                long min  = (totalTime % 3600000)/60000;
                if (hour > 0) hms = String.valueOf(hour) + "時間" ;
                String shms =  "（" + String.valueOf(stepCount) + "歩," + hms
                        + String.valueOf(min) + "分"
                        + String.valueOf(sec) + "秒）" ;
                float km = (float) stepCount * stride / 100.0f / 1000.0f;
                DecimalFormat df = new DecimalFormat("0.0");
                showForegroundNotification(this, "現在の走行距離は " + df.format(km)
                                + "kmです" + shms);
            }

            long minutesLimitMillis2 = 2 * 60000;
            // With activity recording off, two minutes since segmentStart pauses the service;
            // steps move segmentStart, so this means two minutes without a counted step or new
            // segment. The rest of this call still runs for the current event.
            if (elaps > minutesLimitMillis2 && activityRecFlag == 0) {
                paused = true;
                // Order -500 marks the pause for the receiver.
                broadcastStatus(stepCount, totalTime, lastStepTime,  -500);
                if (stepSensor != null) {
                    sensorManager.unregisterListener(this);
                    // Releasing the wake lock lets the device sleep while paused.
                    if (wakeLock.isHeld()) wakeLock.release();
                    peakValue = 0;
                    minValue = 10000;
                    lastResetTime = rightNowMillis;
                    inBurst = false;
                    stepState = 0;
                }
            }

            // Dropping the peak every two seconds keeps stale extremes from pairing with new
            // readings.
            if (rightNowMillis - lastResetTime > 2 * 1000) // reset per 2 secconds
            {
                peakValue = 0;
                minValue = 10000;
                lastResetTime = rightNowMillis;
            }
            // A new peak also resets the trough to itself, so a swing is always measured from a
            // peak to a later, lower value.
            if (resultant > peakValue) {
                peakValue = resultant;
                peakTime = rightNowMillis;
                minValue = resultant;
                minTime = rightNowMillis;
            }

        // Requiring a time after peakTime keeps a reading from the same millisecond as the peak
        // from counting as the trough.
        if (resultant < minValue && rightNowMillis > peakTime)
            {
                minValue = resultant;
                minTime = rightNowMillis;
            }
            stepDetected = 0;
            // Evaluate peak and/or burst
            if (minTime - peakTime > 100 && (rightNowMillis - minTime) * 5 > (minTime - peakTime)
                    && (peakValue - minValue) > sensitivity) {
                if (inBurst) { // in burst
                    // A burst ends if more than five seconds passed since the last step, because
                    // each step moves segmentStart.
                    if (rightNowMillis - segmentStart > 5000) inBurst = false; // end current burst
                }
                if (inBurst) { // New step during current burst
                    ++stepCount;
                    stepDetected = 1;
                    lastStepTime = rightNowMillis;
                    // Walking time grows only by the gaps between counted steps.
                    totalTime += (rightNowMillis - segmentStart);
                    segmentStart = rightNowMillis;
                }

                else { // No current burst
                    switch(stepState)
                    {
                        case 0:
                            stepState = 1;        // Begin new segment
                            segmentStart = rightNowMillis;
                            break;
                        case 10:                   // Check for new burst
                            // If the run of swings took more than 20 s since its first swing, it
                            // is dropped without counting and the count starts over.
                            if (rightNowMillis - segmentStart > 20000) // Stop long segment
                            {
                                inBurst = false;
                                stepState = 0;
                                break;
                            }
                            inBurst = true;

                            // The first swing set state 1 and nine more reached 10, so this
                            // eleventh swing credits all eleven at once.
                            stepCount += 10 + 1;
                            stepDetected = 1;
                            lastStepTime = rightNowMillis;
                            // Walking time grows by the span from the segment's first swing to
                            // now.
                            totalTime += (rightNowMillis - segmentStart);
                            segmentStart = rightNowMillis;
                            stepState = 0;
                            break;
                        default:
                            ++stepState;
                            break;
                    }
                }
                // Reset variables
                lastResetTime = rightNowMillis;
                // Clearing the window after any qualifying swing keeps the same drop from counting
                // twice.
                peakValue = 0;
                minValue = 10000;
            }
            // Step or burst detected
            if (stepDetected == 1 && TpedActivity.inForeground && powerManager.isScreenOn()) {
                broadcastStatus(stepCount, totalTime, lastStepTime,  0);
            }

            // The save fires when a detection leaves the count on a multiple of 20; a burst jump
            // from 9 to 20 triggers it, but 15 to 26 does not.
            if (stepDetected == 1 && stepCount > 0 && stepCount % 20 == 0) {
                // Here lastResetTime equals rightNowMillis, the same value just stored in
                // lastStepTime, and it is written back after saving.
                stepTime = lastResetTime;
                hms    = "";
                long sec  = (totalTime % 60000) / 1000;
                long hour = totalTime/3600000;
                long min  = (totalTime % 3600000)/60000;
                if (hour > 0) hms = String.valueOf(hour) + "時間" ;
                String shms =  "（" + String.valueOf(stepCount) + "歩," + hms
                        + String.valueOf(min) + "分" + String.valueOf(sec) + "秒）" ;
                float km = (float) stepCount * stride / 100.0f / 1000.0f;
                DecimalFormat df = new DecimalFormat("0.0");
                showForegroundNotification(this, "現在の走行距離は " + df.format(km)
                                + "kmです" + shms);
                saveState();
                lastStepTime = stepTime; // restore
            }
        }

        @Override
        public final void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

   // Sensor:E


    private static void loadState() {
        // Only the first row, ordered by dorder, is read; columns xd, yd and xm hold the count,
        // walking time and last step time. With no rows, the static fields keep their values.
        Cursor cursor = ContentOps.query(CategoryTable.CONTENT_URI,
                ContentOps.categoryProjection.keySet().toArray(new String[0]), null, "dorder");
        int count = cursor.getCount();
        if (count > 0) {
            cursor.moveToFirst();
            stepCount    = cursor.getInt(cursor.getColumnIndex("xd"));
            totalTime    = cursor.getLong(cursor.getColumnIndex("yd"));
            lastStepTime  = cursor.getLong(cursor.getColumnIndex("xm"));
        }
        cursor.close();
    }

    /**
     * Writes the three shared statics into the same columns loadState reads.
     */
    private static void saveState() {
        ContentValues values = new ContentValues();
        values.put("xd", stepCount);
        values.put("yd", totalTime);
        values.put("xm", lastStepTime);
        ContentOps.update(CategoryTable.CONTENT_URI, values);
    }
    private void showForegroundNotification(Context context, String notiText) {
        NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        boolean notifySDK26 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;

        // The channel is created only once; later calls find it and skip this step.
        if (notifySDK26 && null == manager.getNotificationChannel("casareal_foreground")) {
            NotificationChannel channel = new NotificationChannel(
                    "casareal_foreground",
                    "歩け東海道各種情報",
                    NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("歩数と歩行時間等");
            manager.createNotificationChannel(channel);
        }
        Notification notification = null;
        // Android 8 and later needs the channel-bound builder; older versions use the compat
        // builder without a channel.
        if (notifySDK26) {
            Notification.Builder ncBuilder = new Notification.Builder(context,
                    "casareal_foreground")
                    .setContentTitle("東海道万歩計記録")
                    .setSmallIcon(R.drawable.ztabibito3_48)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_512))
                    .setContentText(notiText);
            // Tapping the notification opens dummyActivity through an immutable pending intent.
            ncBuilder.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context,
                            dummyActivity.class), PendingIntent.FLAG_IMMUTABLE));

            notification = ncBuilder.build();
        } else {
            NotificationCompat.Builder ncBuilder = new NotificationCompat.Builder(
                    context);
            ncBuilder.setContentTitle("東海道万歩計記録");
            ncBuilder.setSmallIcon(R.drawable.ztabibito3_48);
            ncBuilder.setLargeIcon(
                    BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_512));
            ncBuilder.setContentText(notiText);
            ncBuilder.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context,
                    dummyActivity.class), PendingIntent.FLAG_IMMUTABLE));
            notification = ncBuilder.build();
        }
        // Reusing id 1 replaces the previous notification on each call and keeps the service in
        // the foreground.
        startForeground(1, notification);
    }

     /**
      * Sends action RECSCA_ACTION with the count, time and last step time; the shown calls use
      * order 0 for updates, -250 on resume and -500 on pause.
      */
     protected final void broadcastStatus(int pedcnt, long wtime,
                                          long edmtime,  int order){
         Intent intent = new Intent();
         intent.putExtra("pedcnt",pedcnt);
         intent.putExtra("wtime",wtime);
         intent.putExtra("edmtime",edmtime);
         intent.putExtra("order",order);
         intent.setAction("RECSCA_ACTION");
         getBaseContext().sendBroadcast(intent);
    }

}
