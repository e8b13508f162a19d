package com.garrevan.base.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.garrevan.base.data.DBUtil;

/**
 * Counts the day's steps from the step counter sensor, whose value is the number of steps since
 * the phone started: each reading goes to the STEP_COUNT table under today's date, where
 * DBUtil.addStep turns the readings into the day's count (MeHealthActivity shows it).
 */
public class Pedometer implements SensorEventListener {
	private static final String TAG = Pedometer.class.getSimpleName();
	private final SensorManager sensorManager;

	public Pedometer(Context context) {
		sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
	}

	/**
	 * True when the phone has the step counter this class reads.
	 */
	public boolean hasStepDetector() {
		return sensorManager != null && sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER) != null;
	}

	public void register() {
		if (!hasStepDetector()) {
			Log.i(TAG, "no step counter sensor");
			return;
		}
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
			DBUtil.instance().addStep((int) event.values[0], Util.getCurrentDate("yyyy-MM-dd"));
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
