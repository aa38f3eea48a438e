/*
 * Turns accelerometer readings into a smoothed activity type and reports it to a listener. The
 * sensor listener keeps at most one sample per 190 ms as CSV rows in a text window. Once a window
 * spans 5 seconds, ActivityRecogLib.recognize gives a raw type, which ActivityHistory adjusts with
 * Bluetooth and GpsTracker state and adopts only after it has repeated for enough windows. A timer
 * that fires every minute feeds type 0 when the open window is over 10 minutes old, holding the
 * listener's lock so it never overlaps sample handling. getInstance must run first (monitors,
 * model files, sensors), then startRecognition; stop unregisters sensors and cancels the timer.
 */
package com.qihoo.activityrecog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Singleton: the static instance is created eagerly but set up only by getInstance, and
 * initialized stays false when no storage directory is found, so the next getInstance runs init
 * again.
 */
public class ActivityRecognizer {
    private static boolean initialized = false;
    private static ActivityRecognizer instance = new ActivityRecognizer();
    private BluetoothMonitor bluetoothMonitor;
    private ScreenStateMonitor screenMonitor;
    private GpsTracker gpsTracker;
    /**
     * Rows of the window being classified. nextWindow collects rows sampled at or after the
     * 5-second mark and becomes the following window. It always starts with the header line, so it
     * is never empty once created, and every window after the first continues from it.
     */
    private StringBuilder window;
    private StringBuilder nextWindow;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;
    private Context context;
    private ActivityHistory history = new ActivityHistory();
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    private ActivityListener listener;
    private boolean logEnabled = false;
    private static long initTime = 0;
    private boolean magnetometerRegistered = false;
    /**
     * Latest accelerometer and magnetometer readings, kept for getDeviceOrientation; both must be
     * non-null before an orientation is computed.
     */
    private float[] accelValues = null;
    private float[] magValues = null;
    /**
     * Time of the last kept sample; events closer than 190 ms to it are dropped.
     */
    private long lastSampleTime = 0;
    /**
     * Start of the open window, or 0 when none is open; the next accelerometer event then opens
     * one and the timeout task skips its check.
     */
    private long windowStart = 0;
    /**
     * Samples kept in the current window; a count below 8 enables the night-time override.
     */
    private int sampleCount = 0;
    /**
     * When Bluetooth discovery last started; discovery is stopped after at least 12 s and
     * restarted no sooner than 60 s after that.
     */
    private long lastScanStart = 0;
    /**
     * Set through setFrequentPlace; when true, decideActivity does not start location updates for
     * raw type 6.
     */
    private boolean frequentPlace = false;
    private Timer timeoutTimer;

    public static long getInitTime() {
        return initTime;
    }

    /**
     * Either default sensor may be null on a device without it, so the register and unregister
     * helpers check for null first.
     */
    private void initSensors() {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (logEnabled) {
            List<Sensor> sensorList = sensorManager.getSensorList(Sensor.TYPE_ALL);
            for (int i = 0; i < sensorList.size(); ++i) {
            }
        }
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    /**
     * The magnetometer is registered only on demand, while raw type 6 is not yet stable, so that
     * isPhoneUpright has field data; it is removed again once a decision is stable.
     */
    private void registerMagnetometer() {
        if (magnetometer != null) {
            sensorManager.registerListener(sensorListener, magnetometer, SensorManager.SENSOR_DELAY_NORMAL);
            magnetometerRegistered = true;
        }
    }

    /**
     * SENSOR_DELAY_UI may deliver faster than needed; onSensorChanged thins events to one per 190
     * ms itself.
     */
    private void registerAccelerometer() {
        if (accelerometer != null) {
            sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    private void unregisterMagnetometer() {
        if (magnetometer != null) {
            sensorManager.unregisterListener(sensorListener, magnetometer);
            magnetometerRegistered = false;
        }
    }

    /**
     * onSensorChanged is synchronized on this listener object, and the timeout task locks the same
     * object, so the two never update history or windowStart at once.
     */
    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public synchronized void onSensorChanged(SensorEvent event) {
            long now = System.currentTimeMillis();
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                accelValues = event.values;

                // Opening a window: the first one starts with a fresh header; later ones take over
                // nextWindow, including any row carried from the previous window's last event.
                if (windowStart == 0) {
                    if (nextWindow == null || nextWindow.length() == 0) {
                        windowStart = now;
                        window = new StringBuilder("timestamp, type, x, y, z\n");
                    } else {
                        windowStart = now;
                        window = nextWindow;
                    }
                    nextWindow = new StringBuilder("timestamp, type, x, y, z\n");
                    if (logEnabled)
                        writeLog("New time window.");
                }
                // Example: events at 0, 100, 200 and 390 ms keep the rows at 0, 200 and 390 ms.
                if (now >= lastSampleTime + 190) {
                    String row = now + "," + event.sensor.getType() + "," + event.values[0] + "," + event.values[1] + "," + event.values[2] + "\n";
                    window.append(row);

                    ++sampleCount;
                    lastSampleTime = now;
                    // A row sampled after the 5-second mark also seeds the next window, so the
                    // boundary sample is not lost.
                    if (now >= windowStart + 5000)
                        nextWindow.append(row);
                }

                // The window is classified on the first accelerometer event at or after 5 s; if
                // events stop arriving, only the timeout task can act on it.
                if (now >= windowStart + 5000) {
                    int lastRawType = history.getLastRawType();
                    int curRawType = ActivityRecogLib.recognize(window.toString());
                    // Example: a window opened at 23:10 with only 5 samples gets raw type 1
                    // whatever the recognizer returned; the same window at 14:00 keeps the
                    // recognizer's type.
                    if (now >= windowStart + 3600000 || sampleCount < 8) // 1 hour
                    {
                        // between 22:00 and 08:00
                        Calendar calendar = Calendar.getInstance();
                        if (calendar.get(Calendar.HOUR_OF_DAY) < 8 || calendar.get(Calendar.HOUR_OF_DAY) >= 22)
                            curRawType = 1;
                    }

                    // The window start, not the current time, is passed as the activity time, and
                    // decideActivity compares it against the 10-minute limit.
                    history.updateHistory(curRawType, windowStart);
                    QMotionActivity activity = history.getCurrentActivity();
                    // The listener receives two entries: the smoothed activity first, then the
                    // unsmoothed raw type with a fixed confidence of 30.
                    if (listener != null) {
                        ArrayList<QMotionActivity> activityList = new ArrayList<QMotionActivity>();
                        activityList.add(activity);
                        // raw recognition result
                        activityList.add(new QMotionActivity(curRawType, 30, windowStart));
                        listener.onActivitiesUpdated(activityList);
                    }

                    if (logEnabled)
                        logActivityChange(windowStart, activity.getType(), lastRawType, curRawType, window.toString());

                    // A discovery is stopped only when a window completes, so it may run somewhat
                    // longer than 12 s.
                    if (bluetoothMonitor.isDiscovering() && now >= lastScanStart + 12000) {
                        bluetoothMonitor.stopScan();
                        if (logEnabled)
                            writeLog("Blue-tooth discovery is stopped.");
                    }

                    // Clearing windowStart makes the next accelerometer event open a new window
                    // from nextWindow.
                    windowStart = 0;
                    sampleCount = 0;
                }
            } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                magValues = event.values;
            }

            // Runs for magnetometer events too. Discovery starts when the newest stored raw type
            // is 6 but the smoothed type is not, at most once per 60 s.
            int latestRawType = history.getLastRawType();
            if (now >= lastScanStart + 60000) {
                if (latestRawType == 6 &&
                        history.getCurrentActivity().getType() != 6 &&
                        BluetoothUtils.isBluetoothAvailable(context)) {
                    bluetoothMonitor.startScan();
                    lastScanStart = now;
                    if (logEnabled)
                        writeLog("Blue-tooth discovery is started.");
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * Goes through ActivityHistory.setActivity, so an activity of the current type is ignored and
     * motionKind follows the new type.
     */
    public void recordActivity(QMotionActivity activity) {
        history.setActivity(activity);
    }

    /**
     * rawTypes is a sliding buffer of the last 30 adjusted raw types with the newest at the end;
     * current is the adopted activity. motionKind becomes 1 after switching to type 6, and 2 after
     * switching to type 3 or 0.
     */
    private class ActivityHistory {
        private int[] rawTypes = new int[30];
        private QMotionActivity previous;
        private QMotionActivity current;
        private int motionKind;

        /**
         * The buffer starts filled with type 0, so early stability checks count type 0 entries as
         * matches.
         */
        ActivityHistory() {
            for (int i = 0; i < rawTypes.length; ++i)
                rawTypes[i] = 0;
            previous = new QMotionActivity();
            current = new QMotionActivity();
            motionKind = 0;
        }

        /**
         * Gives how many stored entries must equal the new raw type for it to count as stable.
         * Example: current 6 and raw 1 needs 10; current 0 and raw 3 needs 3; current 3 and raw 1
         * needs 4; otherwise 5.
         */
        private int requiredWindow(int rawType) {
            int windowSize = 5;
            int currentType = current.getType();
            if (currentType == 0 && rawType != 6)
                windowSize = 3;
            else if (rawType == 3 && currentType != 6 ||
                    currentType == 3 && rawType != 6) {
                windowSize = 4;
            } else if (rawType == 1 && currentType == 6) {
                windowSize = 10;
            }
            return windowSize;
        }

        /**
         * Returns 0 until the first window has been recorded.
         */
        public int getLastRawType() {
            return rawTypes[rawTypes.length - 1];
        }

        /**
         * Overrides run in order: a connected Bluetooth device forces 6; raw 6 while current is 15
         * becomes 15 when GPS class is 5; GPS class 1 turns any raw type other than 6 into 15.
         * Because the connection check runs first, the GPS class 1 rule cannot replace a forced 6.
         */
        private int adjustRawType(int latestRawType) {
            if (bluetoothMonitor != null && bluetoothMonitor.isBluetoothEnabled() &&
                    bluetoothMonitor.getRecentPhoneCount() > 12 && logEnabled) {
                String message = "Phone Bluetooth count = " + bluetoothMonitor.getRecentPhoneCount();
            }
            if (bluetoothMonitor != null && bluetoothMonitor.isBluetoothEnabled() &&
                    bluetoothMonitor.isDeviceConnected())
                latestRawType = 6;
            if (current.getType() == 15 && latestRawType == 6) {
                if (gpsTracker.classifyMotion() == 5) {
                    if (logEnabled)
                        writeLog("adjust raw activity type by location status");
                    latestRawType = 15;
                }
            }
            if (gpsTracker.classifyMotion() == 1) {
                if (latestRawType != 6)
                    latestRawType = 15;
            }
            return latestRawType;
        }

        /**
         * Builds a new QMotionActivity from current's fields, so setters called on the result
         * leave current unchanged.
         */
        public QMotionActivity getCurrentActivity() {
            return new QMotionActivity(current.getType(), current.getConfidence(),
                    current.getTime(), current.getLocation());
        }

        /**
         * Runs before the new raw type is added to rawTypes, so stableCount counts only earlier
         * windows. The base decision comes from stability; later checks on Bluetooth and GPS may
         * overwrite type, confidence and stability, and the last writer wins.
         */
        private QMotionActivity decideActivity(int latestRawType, long activityTime) {
            QMotionActivity newActivity;
            int windowSize = requiredWindow(latestRawType);

            int stableCount = 0;
            boolean isStable = true;
            // Counts how many of the newest stored entries equal the new raw type, stopping at the
            // first mismatch. Example: windowSize 5 with stored tail 3,3,6,6,6 and raw 6 gives
            // stableCount 3 and unstable; all five equal means six windows in a row including this
            // one.
            for (int i = 0; i < windowSize; ++i) {
                if (latestRawType == rawTypes[rawTypes.length - 1 - i]) {
                    ++stableCount;
                } else {
                    isStable = false;
                    break;
                }
            }
            int activityType = 0;
            int activityConfidence = 30;
            // Unstable: keep the current type if it appears among the 11 newest stored entries,
            // otherwise fall back to 0; current type 15 is also kept unless GPS class is 1.
            if (!isStable) {
                for (int i = 0; i <= 10; ++i) {
                    if (rawTypes[rawTypes.length - 1 - i] == current.getType()) {
                        activityType = current.getType();
                        break;
                    }
                }
                if (current.getType() == 15
                        && gpsTracker.classifyMotion() != 1) {
                    activityType = current.getType();
                }
            } else if (latestRawType == 6 && latestRawType != current.getType()) {
                int motionBasedActivity = gpsTracker.classifyMotion();
                switch (motionBasedActivity) {
                    case 1:
                        activityType = 15;
                        if (gpsTracker.isEnabled() && isPhoneUpright())
                            activityType = 6;
                        activityConfidence = 75;
                        break;
                    case 5:
                        activityType = 15;
                        activityConfidence = 70;
                        break;
                    case 2:
                        activityType = 15;
                        activityConfidence = 60;
                        isStable = false;
                        break;
                    default:
                        activityType = 15;
                        activityConfidence = 50;
                        isStable = false;
                        break;
                }
            } else if (latestRawType == 3 && current.getType() == 6) {
                if (gpsTracker.classifyMotion() == 1) {
                    activityType = 6;
                    activityConfidence = 70;
                } else {
                    activityType = 3;
                    activityConfidence = 75;
                }
            } else {
                activityType = latestRawType;
                activityConfidence = 80;
            }
            // activityTime is the window start, so a window opened over 10 minutes ago, as on the
            // timeout path, yields type 0.
            if (System.currentTimeMillis() > activityTime + 600000)
                activityType = 0;  // after 10 minutes

            // Location updates start when raw type 6, or type 3 after motionKind 1, is still
            // unstable. With windowSize 5, they start on the first repeat after a recent Bluetooth
            // disconnect, or at stableCount 3 or 5 once GPS has timed out for 90 s.
            if (!isStable && latestRawType != current.getType()) {
                boolean isNeeded = false;
                if (latestRawType == 6 ||
                        latestRawType == 3 && motionKind == 1) {
                    if (stableCount == 1 && bluetoothMonitor != null && bluetoothMonitor.isRecentlyDisconnected())
                        isNeeded = true;
                    else if (stableCount == (windowSize / 2 + 1) && gpsTracker.hasTimedOut(90000))
                        isNeeded = true;
                    else if (stableCount == windowSize && gpsTracker.hasTimedOut(90000))
                        isNeeded = true;
                    if ((latestRawType == 6 && frequentPlace))
                        isNeeded = false;

                    if (isNeeded) {
                        gpsTracker.startUpdates();
                        if (logEnabled)
                            writeLog("requestLocation(), stableCount = " + stableCount);
                    }
                }
                // Same midpoint as above: with windowSize 5, stableCount must equal 2.
                if ((stableCount == windowSize / 2) && (latestRawType == 3
                        && motionKind == 1 || BluetoothUtils.isBluetoothAvailable(context))) {
                    if (logEnabled)
                        writeLog("Start beacon scanning.");
                }
                if (!magnetometerRegistered && latestRawType == 6)
                    registerMagnetometer();
            }


            // Raw type 6 with at least half the window matching and a recent bonded Bluetooth
            // match is accepted as stable type 6 at 90.
            if (bluetoothMonitor != null && latestRawType == 6 &&
                    stableCount >= (windowSize / 2) && bluetoothMonitor.isBluetoothEnabled() &&
                    bluetoothMonitor.hasRecentBondedMatch()) {
                if (logEnabled)
                    writeLog("Near paired car bluetooth");
                activityConfidence = 90;
                isStable = true;
                activityType = 6;
            }

            // Any connected device with at least two matching entries forces stable type 6 at 95;
            // adjustRawType has already turned the raw type into 6 in this case.
            if (bluetoothMonitor != null && stableCount > 1 &&
                    bluetoothMonitor.isBluetoothEnabled() && bluetoothMonitor.isDeviceConnected()) {
                // very large confidence value
                isStable = true;
                activityType = 6;
                activityConfidence = 95;
            }

            // An unstable raw type 6 with GPS class 1 and more than half the window matching
            // becomes stable 15 at 80. It becomes 6 instead if GPS is enabled and the phone is
            // upright, or if motionKind is 1.
            if (!isStable && latestRawType == 6 && gpsTracker.classifyMotion() == 1) {
                if (stableCount > (windowSize / 2)) {
                    isStable = true;
                    activityType = 15;
                    activityConfidence = 80;
                    if (gpsTracker.isEnabled() && isPhoneUpright() || (motionKind == 1))
                        activityType = 6;
                }
            }
            // An unstable raw type 3 with GPS class 2 becomes stable 3 right away after a recent
            // Bluetooth disconnect. Otherwise it needs more than half the window plus one matching
            // entries, with 85 instead of 75 when a frequent device is nearby.
            if (!isStable && latestRawType == 3 && gpsTracker.classifyMotion() == 2) {
                if (bluetoothMonitor != null && bluetoothMonitor.isRecentlyDisconnected()) {
                    isStable = true;
                    activityType = 3;
                    activityConfidence = 90;
                } else if (stableCount > (windowSize / 2 + 1)) {
                    isStable = true;
                    activityType = 3;
                    activityConfidence = 75;
                    if (bluetoothMonitor != null && bluetoothMonitor.isFrequentNearby())
                        activityConfidence = 85;
                }
            }

            // Location updates are stopped once a decision is stable, or when GpsTracker reports a
            // restart is due.
            if (isStable || gpsTracker.isRestartDue()) {
                gpsTracker.stopUpdates();
                if (logEnabled)
                    writeLog("removeUpdates()isStable=" + isStable);
            }

            if (isStable && magnetometerRegistered)
                unregisterMagnetometer();

            if (logEnabled) {
                writeLog("Activity: " + activityType
                        + " rawType: " + latestRawType
                        + " confidence: " + activityConfidence);
            }

            newActivity = new QMotionActivity(activityType, activityConfidence, activityTime);

            // A location is attached unless GPS class is 0 or 5. While walking is unstable, the
            // first location is remembered; when walking becomes the new stable type, that
            // remembered start location replaces the current one.
            if (gpsTracker.classifyMotion() != 0) {
                if ((gpsTracker.classifyMotion() != 5)) {
                    newActivity.setLocation(gpsTracker.getLastLocation());
                    if (newActivity.getLocation() != null) {
                        if (!isStable && latestRawType == 3) {
                            boolean isWalk = WalkingEstimator.recordWalkingStart(newActivity);
                            if (logEnabled && isWalk)
                                writeLog("Record walking start.");
                        }
                        if (isStable && activityType == 3 && activityType != current.getType()) {
                            boolean isWalk = WalkingEstimator.attachWalkingLocation(newActivity);
                            if (logEnabled && isWalk)
                                writeLog("Estimate walking start.");
                        }
                        if (logEnabled) {
                            final Location loc = newActivity.getLocation();
                            writeLog("Set Location, longitude: " + loc.getLongitude() + ", latitude: " + loc.getLatitude()
                                    + ", speed: " + loc.getSpeed() + ", bearing: " + loc.getBearing() + ", accuracy: " + loc.getAccuracy());
                        }
                    }
                }
            }

            return newActivity;
        }

        /**
         * Order matters: decideActivity must see the buffer before the new raw type is shifted in,
         * or every raw type would count itself as a match. The adjusted type, not the
         * recognizer's, is what gets stored.
         */
        public void updateHistory(int latestRawType, long activityTime) {
            latestRawType = adjustRawType(latestRawType);  // Adjust rawType according to bluetooth status and location status
            QMotionActivity newActivity = decideActivity(latestRawType, activityTime);

            // 只缓存不同的
            if (newActivity.getType() != current.getType())
                setActivity(newActivity);

            //记录原始rawType以便判断稳定情况
            for (int i = 0; i < (rawTypes.length - 1); ++i)
                rawTypes[i] = rawTypes[i + 1];
            rawTypes[rawTypes.length - 1] = latestRawType;
        }


        /**
         * motionKind changes only for types 6, 3 and 0; switching to any other type keeps its old
         * value.
         */
        public void setActivity(QMotionActivity newActivity) {
            if (newActivity.getType() == current.getType())
                return;
            if (newActivity.getType() == 6)
                motionKind = 1;
            else if (newActivity.getType() == 3 ||
                    newActivity.getType() == 0)
                motionKind = 2;
            previous = current;
            current = newActivity;
        }
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    /**
     * Unregisters the listener from every sensor at once and cancels the timeout task;
     * startRecognition must be called again to resume.
     */
    public void stop() {
        bluetoothMonitor.stopMonitoring();
        screenMonitor.stopListening();
        sensorManager.unregisterListener(sensorListener);
        magnetometerRegistered = false;
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    /**
     * The name comes from the current date in yyyy-MM-dd, so writeLog and writeActivityLog append
     * to one shared file per day.
     */
    @SuppressLint("SimpleDateFormat")
    private String buildLogFileName() {
        Date thisDay = new Date();
        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd");
        return "sensor-" + ft.format(thisDay) + ".csv";
    }

    /**
     * Fills values with azimuth, pitch and roll in radians, as SensorManager.getOrientation does.
     * It leaves values untouched if either reading is missing or getRotationMatrix fails.
     */
    public void getDeviceOrientation(float[] values) {
        if (values == null || values.length != 3)
            return;
        if (accelValues != null && magValues != null) {
            float R[] = new float[9];
            float I[] = new float[9];
            boolean success = SensorManager.getRotationMatrix(R, I, accelValues, magValues);
            if (success) {
                SensorManager.getOrientation(R, values);
            }
        }
    }

    /**
     * Example: pitch -90 gives true; pitch 0 with roll 90 gives true; pitch 0 with roll 0 gives
     * false. Without magnetometer data the array stays zero, so the result is false.
     */
    private boolean isPhoneUpright() {
        float values[] = new float[3];

        this.getDeviceOrientation(values);
        // convert radians to degrees
        int roll, pitch;
        pitch = (int) (values[1] * 180 / Math.PI);
        roll = (int) (values[2] * 180 / Math.PI);

        if (logEnabled)
            writeLog("pitch:" + pitch + ", roll:" + roll);

        if (pitch > -55 || pitch < -125)
            if (Math.abs(roll) <= 65 || Math.abs(roll) >= 115)
                return false;

        return true;
    }

    /**
     * A single static slot holds the start of a possible walk along with its location; it is
     * shared by every caller.
     */
    private static class WalkingEstimator {
        private static QMotionActivity walkingActivity = null;

        /**
         * The stored start is used only for a type 3 activity at most 20 s after it, and it is
         * consumed on use.
         */
        private static boolean attachWalkingLocation(QMotionActivity newActivity) {
            if (newActivity.getType() != 3)
                return false;
            if (walkingActivity == null || newActivity.getTime() - walkingActivity.getTime() > 20000)
                return false;
            newActivity.setLocation(walkingActivity.getLocation());
            walkingActivity = null;
            return true;
        }

        /**
         * A stored start older than 25 s is dropped first. A new start is stored only when the
         * slot is empty and the location fix is at most 5 s old.
         */
        private static boolean recordWalkingStart(final QMotionActivity newActivity) {
            long now = System.currentTimeMillis();
            if (walkingActivity != null)
                if (now - walkingActivity.getTime() > 25000) walkingActivity = null;
            final Location loc = newActivity.getLocation();
            // check and save previous walking activity
            if (loc != null)
                if (walkingActivity == null && now - loc.getTime() <= 5000) {
                    walkingActivity = newActivity;
                    return true;
                }
            return false;
        }
    }

    public JSONObject getBluetoothDetails() {
        return bluetoothMonitor.toJson();
    }

    public String getBluetoothSummary() {
        return bluetoothMonitor.getNearbyDeviceNames();
    }

    public boolean isBluetoothConnected() {
        return bluetoothMonitor.hasNearbyBondedDevice();
    }

    /**
     * Both callbacks only write a log line; recognition reads the connection state from
     * bluetoothMonitor directly.
     */
    private BluetoothMonitor.ConnectionListener connectionListener = new BluetoothMonitor.ConnectionListener() {
        @Override
        public void onDeviceConnected() {
            if (logEnabled)
                writeLog("Car bluetooth connected.");
        }

        @Override
        public void onDeviceDisconnected() {
            if (logEnabled)
                writeLog("Car bluetooth disconnected.");
        }
    };

    public interface ActivityListener {
        void onActivitiesUpdated(List<QMotionActivity> activities);
    }

    /**
     * Not synchronized; init runs again on every call until a storage directory has been found.
     */
    public static ActivityRecognizer getInstance(Context context) {
        if (!initialized)
            instance.init(context);
        return instance;
    }

    /**
     * When external storage is mounted but its app directory is null, this returns null without
     * trying internal storage. Any exception also yields null.
     */
    private static String getStorageDir(Context context) {
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                File dir = context.getExternalFilesDir(null);
                if (dir != null)
                    return dir.getPath();
            } else {
                File dir = context.getFilesDir();
                if (dir != null)
                    return dir.getPath();
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * The model files are refreshed in the storage directory before ActivityRecogLib.init is given
     * that directory.
     */
    private void init(Context context) {
        this.context = context;

        bluetoothMonitor = new BluetoothMonitor(context);
        screenMonitor = new ScreenStateMonitor(context);
        gpsTracker = new GpsTracker(context);

        updateModelIfNeeded();
        initSensors();

        String dir = getStorageDir(this.context);
        if (dir != null && !dir.isEmpty()) {
            ActivityRecogLib.init(dir);
            initialized = true;
            initTime = System.currentTimeMillis();
        }
    }

    private void updateModelIfNeeded() {
        if (isModelOutdated()) {
            copyModelFiles();
        }
    }

    /**
     * Returns true when either local file is missing, when the first line of the local version
     * file differs from the bundled one, or when reading fails.
     */
    private boolean isModelOutdated() {
        String dataFile = "recognizer.dat";
        String verFile = "recognizer.ver";
        String path = getStorageDir(context);
        File modelFile = new File(path, dataFile);
        File modelVerFile = new File(path, verFile);
        if (modelFile.exists() && modelVerFile.exists()) {
            try {
                BufferedReader reader = new BufferedReader(new FileReader(modelVerFile));
                String localModelVername = reader.readLine();
                reader.close();

                InputStream is = ActivityRecognizer.class.getResourceAsStream(verFile);
                reader = new BufferedReader(new InputStreamReader(is));
                String assetModelVername = reader.readLine();
                reader.close();
                return !localModelVername.equals(assetModelVername);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * A failed copy deletes its partial file, so a missing data file makes the next
     * isModelOutdated check return true again.
     */
    private void copyModelFiles() {
        String dataFile = "recognizer.dat";
        String verFile = "recognizer.ver";
        String path = getStorageDir(context);
        copyResource(dataFile, path);
        copyResource(verFile, path);
    }

    /**
     * Streams the bundled resource in 1 KB chunks. Any failure is ignored, and a partly written
     * file is removed.
     */
    private void copyResource(String name, String path) {
        InputStream in = null;
        OutputStream out = null;
        File outFile = null;
        boolean copied = false;
        try {
            in = ActivityRecognizer.class.getResourceAsStream(name);
            outFile = new File(path, name);
            outFile.getParentFile().mkdirs();
            out = new FileOutputStream(outFile);

            byte[] buffer = new byte[1024];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            in.close();
            out.flush();
            out.close();
            copied = true;
        } catch (Exception e) {
        } finally {
            closeQuietly(in);
            closeQuietly(out);
            // out is non-null only after the output file has been opened, so a file is deleted
            // only if this call created or truncated it.
            if (!copied && out != null)
                outFile.delete();
        }
    }

    /**
     * The finally block in copyResource calls this on streams that may already be closed or were
     * never opened.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null)
            return;
        try {
            c.close();
        } catch (IOException e) {
        }
    }

    /**
     * The file is opened, appended and closed on every call under the log directory; every
     * failure, including a null storage directory, is silently ignored.
     */
    public void writeLog(String line) {
        try {
            String path = getStorageDir(context) + "/log/";
            File file = new File(path, buildLogFileName());
            file.getParentFile().mkdirs();
            Writer fWriter = new FileWriter(file, true);
            String s = "[" + timeFormat.format(new Date()) + "] " + line + "\n";
            try {
                fWriter.append(s);
                fWriter.flush();
            } finally {
                fWriter.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Writes a boxed entry headed by the activity names, followed by the window's CSV rows.
     */
    private void writeActivityLog(long time, String currentActName, String previousName, String appliedName, String sensors) {
        try {
            String path = getStorageDir(context) + "/log/";
            File file = new File(path, buildLogFileName());
            file.getParentFile().mkdirs();
            String s = "[" + timeFormat.format(new Date()) + "] Activity:" + currentActName + "[" + previousName + "->" + appliedName + "]\n";
            Writer fWriter = new FileWriter(file, true);
            try {
                fWriter.append("---------------------------------------------------\n");
                fWriter.append(s);
                fWriter.append("---------------------------------------------------\n");
                fWriter.append(sensors);
                fWriter.append("===================================================\n");
                fWriter.flush();
            } finally {
                fWriter.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Output reads "Activity:current[previous raw->new raw]", using the smoothed type and the
     * stored raw type from before this window.
     */
    private void logActivityChange(long windowStart, int currentType, int lastType, int curType, String sensors) {
        String appliedName = QMotionActivity.getActivityName(curType);
        String previousName = QMotionActivity.getActivityName(lastType);
        String currentName = QMotionActivity.getActivityName(currentType);
        writeActivityLog(windowStart, currentName, previousName, appliedName, sensors);
    }

    public void setFrequentPlace(boolean isFrequentPlace) {
        this.frequentPlace = isFrequentPlace;
        if (logEnabled)
            writeLog("Frequency place: " + isFrequentPlace);
    }

    /**
     * Any earlier timer is cancelled first, so only one timeout task runs; it first fires 60 s
     * after start, then every 60 s.
     */
    public void startTimeoutTimer() {
        if (timeoutTimer != null)
            timeoutTimer.cancel();
        Timer timer = new Timer();
        timeoutTimer = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // While a Bluetooth device is connected, the timeout never applies.
                if (bluetoothMonitor != null && bluetoothMonitor.isBluetoothEnabled()) {
                    if (bluetoothMonitor.isDeviceConnected())
                        return;
                }
                long now = System.currentTimeMillis();
                synchronized (sensorListener) {
                    // Example: with no accelerometer event for over 10 minutes, the open window is
                    // fed raw type 0. windowStart is not cleared, so this repeats every minute
                    // until an event arrives.
                    if (windowStart != 0 && (now - windowStart > 600000)) {
                        history.updateHistory(0, windowStart);
                        QMotionActivity activity = history.getCurrentActivity();
                        if (listener != null) {
                            ArrayList<QMotionActivity> activityList = new ArrayList<QMotionActivity>();
                            activityList.add(activity);
                            // raw recognition result
                            activityList.add(new QMotionActivity(0, 30, windowStart));
                            listener.onActivitiesUpdated(activityList);
                        }
                        if (logEnabled)
                            writeLog("Time out.");
                    }
                }
            }
        }, 60000, 60000);
    }

    /**
     * The listener is stored before the accelerometer is registered, so the first completed window
     * can be reported; the magnetometer is added later, only when needed.
     */
    public void startRecognition(ActivityListener listener) {
        this.listener = listener;
        registerAccelerometer();
        bluetoothMonitor.startMonitoring();
        bluetoothMonitor.setListener(connectionListener);
        screenMonitor.startListening();
        startTimeoutTimer();
    }

    public void setLocationEnabled(boolean enabled) {
        if (gpsTracker != null)
            gpsTracker.setEnabled(enabled);
    }
}
