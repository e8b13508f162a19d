package com.ixsara.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.garrevan.baseapp.R;
import com.garrevan.view.custom.NumberPicker;
import com.ixsara.host.AppHost;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J6.2: a scene made on the add screen and its pickers is saved as the conditions and actions
 * picked (weekday mask, delays summed, order) and listed; finishing early and a delay over a day
 * are refused.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SceneAddJobsTest {
	@Rule
	public final SceneSteps s = new SceneSteps();

	@Test
	public void aSceneMadeOnTheAddScreensIsSavedAndListed() throws Exception {
		Activity list = s.launch("com.garrevan.garrevan.view.scene.SmartSceneListActivity");
		Activity add = s.click(list, R.id.btn_fun1);
		View done = add.findViewById(R.id.btn_fun_text);
		((EditText) add.findViewById(R.id.name_edit)).setText("Clean air");
		// condition 1: the purifier's PM2.5 greater than 75
		Activity pick = s.click(add, R.id.condition_add_iv);
		Activity attr = s.item(pick, R.id.user_device_list_view, 1);
		Activity number = s.item(attr, R.id.device_list_view, 1);
		number.findViewById(R.id.opt_tv1).performClick();
		((EditText) number.findViewById(R.id.value_et)).setText("75");
		number.findViewById(R.id.btn_fun_text).performClick();
		shadowOf(attr).receiveResult(shadowOf(attr).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(number).getResultIntent());
		attr.findViewById(R.id.btn_fun_text).performClick();
		s.host.idle(300);
		assertTrue(pick.isFinishing() && attr.isFinishing());
		// condition 2 (either one): 07:30 on Sundays and Saturdays
		add.findViewById(R.id.condition_add_iv).performClick();
		s.pick(0);
		s.host.follow(1500);
		Activity timing = s.item(s.host.current, R.id.common_list_view, 1);
		((NumberPicker) timing.findViewById(R.id.hour_np)).setValue(7);
		((NumberPicker) timing.findViewById(R.id.minute_np)).setValue(30);
		timing.findViewById(R.id.time_tv4).performClick();
		s.pick(0);
		s.pick(6);
		s.confirm();
		timing.findViewById(R.id.btn_fun_text).performClick();
		s.host.idle(300);
		// condition 3: the weather (first offered) in the province and city picked
		s.item(s.click(add, R.id.condition_add_iv), R.id.common_list_view, 3);
		s.confirm();
		s.host.idle(1000);
		s.confirm();
		assertFalse(done.isEnabled());
		// action: the heater on, then 23 h later (a 20 h delay replaced) a notice to the phone; 2 h
		// more would pass a day
		attr = s.item(s.click(add, R.id.action_add_iv), R.id.user_device_list_view, 0);
		s.item(attr, R.id.device_list_view, 0);
		s.pick(0);
		attr.findViewById(R.id.btn_fun_text).performClick();
		s.host.idle(300);
		assertTrue(done.isEnabled());
		delay(add, 20);
		delay(add, 23);
		s.item(s.click(add, R.id.action_add_iv), R.id.common_list_view, 2);
		delay(add, 2);
		assertEquals(add.getString(R.string.delay_time_no_more_than_one_day), ShadowToast.getTextOfLatestToast());
		ShadowDialog.getLatestDialog().dismiss();
		done.performClick();
		s.host.idle(1500);

		assertTrue(add.isFinishing());
		JSONObject sc = s.cloud().getJSONArray("scenes").getJSONObject(0);
		assertEquals(0, sc.getInt("conditionType"));
		JSONObject pm = sc.getJSONArray("sceneFroms").getJSONObject(0), time = sc.getJSONArray("sceneFroms").getJSONObject(1);
		assertEquals("4 IXSAPF000000000001 3 4 75", pm.getInt("type") + " " + pm.getString("deviceId") + " "
				+ pm.getInt("dvid") + " " + pm.getInt("optTypeId") + " " + pm.getString("value"));
		assertEquals("1 1 27000 65", time.getInt("type") + " " + time.getInt("timerType") + " " + time.getInt("time") + " "
				+ time.getInt("period"));
		JSONObject weather = sc.getJSONArray("sceneFroms").getJSONObject(2);
		assertEquals("3 1 101 Sunny", weather.getInt("type") + " " + weather.getInt("provinceId") + " " + weather.getInt("cityId")
				+ " " + weather.getString("value"));
		JSONObject on = sc.getJSONArray("sceneTos").getJSONObject(0), notify = sc.getJSONArray("sceneTos").getJSONObject(1);
		assertEquals(2, sc.getJSONArray("sceneTos").length());
		assertEquals("4 0 0 1 1", on.getInt("type") + " " + on.getInt("orderNo") + " " + on.getInt("delay") + " "
				+ on.getInt("dvid") + " " + on.getString("value"));
		assertEquals("3 1 1380", notify.getInt("type") + " " + notify.getInt("orderNo") + " " + notify.getInt("delay"));
		assertTrue(AppHost.texts(list).contains("Clean air"));
	}

	/** Adds a delay of hours after the last action. */
	private void delay(Activity add, int hours) throws Exception {
		add.findViewById(R.id.delay_add_iv).performClick();
		((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.hour_np)).setValue(hours);
		s.confirm();
	}
}
