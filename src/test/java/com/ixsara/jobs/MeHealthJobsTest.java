package com.ixsara.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.EditText;
import android.widget.TextView;

import com.garrevan.base.util.Pedometer;
import com.garrevan.baseapp.R;
import com.garrevan.garrevan.view.MeHealthActivity;
import com.ixsara.host.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

/** Health: today's steps counted by the pedometer, and the step target with its range. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class MeHealthJobsTest {
	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void healthShowsTodaysStepsAndSetsTheTarget() throws Exception {
		ShadowSensorManager sensors = shadowOf((SensorManager) host.app.getSystemService(Context.SENSOR_SERVICE));
		Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
		sensors.addSensor(counter);
		// what the app's start does on a phone that has the step counter
		new Pedometer(host.app).register();
		for (int reading : new int[] {5000, 5200}) {
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[] {reading}).build());
		}
		Activity main = host.launch(new Intent().setClassName(AppHost.PACKAGE, "com.garrevan.garrevan.view.MainActivity"));
		main.findViewById(R.id.sport_container).performClick();
		host.follow(1500);
		Activity health = host.current;
		assertEquals(MeHealthActivity.class, health.getClass());
		assertEquals("200", ((TextView) health.findViewById(R.id.today_steps)).getText().toString());
		assertEquals("7000 steps", ((TextView) health.findViewById(R.id.target_steps)).getText().toString());
		for (String target : new String[] {"0", "500001", "8000"}) {
			health.findViewById(R.id.set_target_step).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			((EditText) dialog.findViewById(R.id.edit)).setText(target);
			dialog.findViewById(R.id.confirm).performClick();
			host.idle(100);
		}
		assertEquals("8000 steps", ((TextView) health.findViewById(R.id.target_steps)).getText().toString());
		// the two out of range were refused, as the toasts before the last one say
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(health.getString(R.string.step_range), ShadowToast.getTextOfLatestToast());
	}
}
