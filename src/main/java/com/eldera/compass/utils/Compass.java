/*
 * Listens to the accelerometer and the magnetometer and smooths each three-axis reading. Once both
 * sensors have reported, it turns the readings into a rotation matrix and an azimuth. Every usable
 * azimuth rotates arrowView and goes to the AccuracyChangeInterface listener. Calls must pair
 * start with stop, and stop removes this listener from both sensors.
 */
package com.eldera.compass.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.widget.ImageView;

import com.eldera.compass.adapter.AccuracyChangeInterface;

/**
 * Turns accelerometer and magnetic-field readings into an azimuth in degrees (0 = north,
 * clockwise), turns arrowView by it and passes it to the listener.
 */
public class Compass implements SensorEventListener {
    /**
     * Low-pass factor: each reading moves the kept value this share of the way.
     */
    private static final float ALPHA = 0.97f;

    /**
     * Public so the caller can attach the view to rotate; while it is null no view is turned.
     */
    public ImageView arrowView;
    private final SensorManager sensorManager;
    private final Sensor accelerometer;
    private final Sensor magnetometer;
    private final float[] gravity = new float[3];
    private final float[] geomagnetic = new float[3];
    /**
     * Each flag is set by the first reading of its sensor; until both are true no azimuth is
     * computed.
     */
    private boolean haveGravity, haveGeomagnetic;
    private float azimuth;
    private AccuracyChangeInterface accuracyChange;

    public Compass(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    public void setAccuracyChange(AccuracyChangeInterface accuracyChange) {
        this.accuracyChange = accuracyChange;
    }

    public void start() {
        // Each reading, at SENSOR_DELAY_GAME's frequent rate, runs the whole computation in
        // onSensorChanged.
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            smooth(gravity, event.values, haveGravity);
            haveGravity = true;
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            smooth(geomagnetic, event.values, haveGeomagnetic);
            haveGeomagnetic = true;
        }
        if (!haveGravity || !haveGeomagnetic) {
            return;
        }
        float[] rotation = new float[9];
        float[] inclination = new float[9];
        // getRotationMatrix returns false when the two vectors can't give an orientation, and then
        // nothing is reported for this event.
        if (SensorManager.getRotationMatrix(rotation, inclination, gravity, geomagnetic)) {
            float[] orientation = new float[3];
            // Only orientation[0], the azimuth in radians, is used.
            SensorManager.getOrientation(rotation, orientation);
            // Degrees from getOrientation lie in -180..180; adding 360 and taking the remainder
            // maps them to 0..360, so -90 becomes 270.
            azimuth = ((float) Math.toDegrees(orientation[0]) + 360) % 360;
            if (arrowView != null) {
                // Rotating by the negative azimuth turns the image against the device's turn.
                arrowView.setRotation(-azimuth);
            }
            if (accuracyChange != null) {
                accuracyChange.onAccuracyChange(azimuth);
            }
        }
    }

    private static void smooth(float[] kept, float[] values, boolean haveKept) {
        for (int i = 0; i < 3; i++) {
            // The first reading is copied straight in, so it isn't blended with the zeros the
            // arrays start with. After that each axis keeps 0.97 of its old value and takes 0.03
            // of the new one: kept 10 and reading 20 give 10.3.
            kept[i] = haveKept ? ALPHA * kept[i] + (1 - ALPHA) * values[i] : values[i];
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
