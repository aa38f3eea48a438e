package org.cocos2dx.lib;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Stand-in for the cocos2d-x engine's device helper: between onResume and onPause it listens to
 * the gyroscope, accelerometer and magnetic-field sensors of the context given to init and keeps
 * their last values (null until a sensor reports, or when the device has none).
 */
public final class Cocos2dxHelper {
    private static SensorManager sensorManager;
    private static volatile float[] gyroscope;
    private static volatile float[] accel;
    private static volatile float[] compass;
    private static boolean accelerometerEnabled = true;

    private static final SensorEventListener LISTENER = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float[] v = event.values.clone();
            switch (event.sensor.getType()) {
                case Sensor.TYPE_GYROSCOPE:
                    gyroscope = v;
                    break;
                case Sensor.TYPE_ACCELEROMETER:
                    accel = v;
                    break;
                case Sensor.TYPE_MAGNETIC_FIELD:
                    compass = v;
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    private Cocos2dxHelper() {
    }

    public static void init(Context context) {
        sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
    }

    public static void onResume() {
        if (sensorManager == null) {
            return;
        }
        register(Sensor.TYPE_GYROSCOPE);
        if (accelerometerEnabled) {
            register(Sensor.TYPE_ACCELEROMETER);
        }
        register(Sensor.TYPE_MAGNETIC_FIELD);
    }

    private static void register(int type) {
        Sensor sensor = sensorManager.getDefaultSensor(type);
        if (sensor != null) {
            sensorManager.registerListener(LISTENER, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public static void onPause() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(LISTENER);
        }
    }

    public static void disableAccelerometer() {
        accelerometerEnabled = false;
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            sensorManager.unregisterListener(LISTENER, sensor);
        }
        accel = null;
    }

    /** Stops listening and forgets the context. */
    public static void end() {
        onPause();
        sensorManager = null;
    }

    public static float[] getGyroscopeValue() {
        return gyroscope;
    }

    /** The accelerometer's last values, or the last ones handed to the engine. */
    public static float[] getAccelValue() {
        float[] v = accel;
        return v != null ? v : Cocos2dxCore.lastAccel;
    }

    public static float[] getCompassValue() {
        return compass;
    }
}
