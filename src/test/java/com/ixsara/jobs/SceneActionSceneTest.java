package com.ixsara.jobs;

import static com.ixsara.jobs.SceneSteps.HEATER;
import static com.ixsara.jobs.SceneSteps.PURIFIER;
import static com.ixsara.jobs.SceneSteps.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.garrevan.baseapp.R;
import com.garrevan.garrevan.adapter.HttpRequestAdapter;
import com.garrevan.garrevan.service.DeviceManager;
import com.garrevan.view.custom.NumberPicker;
import com.ixritec.scene.bean.SmartScene;
import com.ixritec.scene.bean.SmartSceneAction;
import com.ixritec.scene.bean.SmartSceneCondition;
import com.ixsara.host.AppHost;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;

/**
 * J6.2/J6.3: a scene's actions picked on the add screens (a recommended device model, switching a
 * scene with a condition on and, an hour later, off, running a manual scene) are saved and, run on
 * the stand-in, take effect on the other scenes.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SceneActionSceneTest {
	@Rule
	public final SceneSteps s = new SceneSteps();

	@Before
	public void start() throws Exception {
		// "Night": the purifier's PM2.5 over 75 turns the heater on; "Heat": by hand, the heater on
		SmartSceneCondition pm = new SmartSceneCondition();
		pm.setType(4);
		pm.setDeviceId(PURIFIER);
		pm.setDvid(3);
		pm.setOptTypeId(4);
		pm.setValue("75");
		scene("Night", pm, heaterOn());
		scene("Heat", new SmartSceneCondition(), heaterOn());
	}

	@Test
	public void scenesPickedAsActionsAreSavedAndTakeEffectWhenTheSceneRuns() throws Exception {
		Activity list = s.click(s.host.current, R.id.smart_scence_layout);
		Activity add = s.click(list, R.id.btn_fun1);
		((EditText) add.findViewById(R.id.name_edit)).setText("Chain");
		s.item(s.click(add, R.id.condition_add_iv), R.id.common_list_view, 0);
		// a recommended device model the user lacks: its attributes, the first value
		Activity pick = s.click(add, R.id.action_add_iv);
		String model = ((TextView) row(pick, R.id.recommend_device_list_view, 0).findViewById(R.id.item_left_tv1)).getText().toString();
		assertTrue(AppHost.texts(pick).containsAll(Arrays.asList(model, pick.getString(R.string.smart_scene_lack_device))));
		Activity attr = s.item(pick, R.id.recommend_device_list_view, 0);
		assertTrue(AppHost.texts(attr).contains(model));
		s.item(attr, R.id.device_list_view, 0);
		s.pick(0);
		attr.findViewById(R.id.btn_fun_text).performClick();
		s.host.idle(300);
		// switch: only scenes with a condition are offered; the dialog's first item is on
		Activity scenes = s.item(s.click(add, R.id.action_add_iv), R.id.common_list_view, 0);
		assertTrue(AppHost.texts(scenes).contains("Night") && !AppHost.texts(scenes).contains("Heat"));
		s.item(scenes, R.id.scene_list_view, 0);
		s.pick(0);
		// run: only manual scenes are offered
		scenes = s.item(s.click(add, R.id.action_add_iv), R.id.common_list_view, 1);
		assertTrue(AppHost.texts(scenes).contains("Heat") && !AppHost.texts(scenes).contains("Night"));
		s.item(scenes, R.id.scene_list_view, 0);
		assertTrue(AppHost.texts(add).containsAll(Arrays.asList("Night", "Heat", add.getString(R.string.smart_scene_action_status_open))));
		// an hour later, "Night" off
		add.findViewById(R.id.delay_add_iv).performClick();
		((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.hour_np)).setValue(1);
		s.confirm();
		s.item(s.item(s.click(add, R.id.action_add_iv), R.id.common_list_view, 0), R.id.scene_list_view, 0);
		s.pick(1);
		s.click(add, R.id.btn_fun_text);

		JSONArray own = s.cloud().getJSONArray("scenes");
		JSONArray tos = own.getJSONObject(2).getJSONArray("sceneTos");
		assertEquals("4 " + model + " false", tos.getJSONObject(0).getInt("type") + " " + tos.getJSONObject(0).getString("modelName")
				+ " " + tos.getJSONObject(0).has("deviceId"));
		String night = own.getJSONObject(0).getString("rid");
		assertEquals(Arrays.asList("1 " + night + " 1 Night 0", "2 " + own.getJSONObject(1).getString("rid") + " 0 Heat 0",
				"1 " + night + " 0 Night 60"), Arrays.asList(sceneAction(tos, 1), sceneAction(tos, 2), sceneAction(tos, 3)));

		// switched on and run from the list: "Night" is on (its switch-off waits its hour), "Heat" turns the heater on
		row(list, R.id.custom_scene_lv, 2).findViewById(R.id.item_scene_list_switch_iv).performClick();
		s.host.idle(1000);
		row(list, R.id.custom_scene_lv, 2).findViewById(R.id.item_scene_list_execute_tv).performClick();
		s.host.idle(500);
		assertTrue(AppHost.texts(list).contains(list.getString(R.string.scene_execute_success, "Chain")));
		assertEquals(1, s.cloud().getJSONArray("scenes").getJSONObject(0).getInt("status"));
		assertEquals("1", DeviceManager.instance().getDevice(HEATER).getStatus().getJSONObject("as").getString("1"));
		// and "Night" now runs on its own when the purifier reports
		s.host.cloud.report(HEATER, "1", "0");
		s.host.cloud.report(PURIFIER, "3", "120");
		s.host.idle(1000);
		assertEquals("1", s.host.cloud.status(HEATER, "1"));
		assertEquals("Night", s.cloud().getJSONArray("records").getJSONObject(0).getString("sceneName"));
	}

	private static String sceneAction(JSONArray tos, int i) throws Exception {
		JSONObject a = tos.getJSONObject(i);
		return a.getInt("type") + " " + a.getString("rid") + " " + a.getInt("sceneStatus") + " " + a.getString("sceneName") + " " + a.getInt("delay");
	}

	private void scene(String name, SmartSceneCondition from, SmartSceneAction to) throws Exception {
		SmartScene scene = new SmartScene();
		scene.setName(name);
		scene.setSceneFroms(new ArrayList<>(Arrays.asList(from)));
		scene.setSceneTos(new ArrayList<>(Arrays.asList(to)));
		HttpRequestAdapter.createCustomSmartScene(scene);
		s.host.idle(800);
	}

	private static SmartSceneAction heaterOn() {
		SmartSceneAction a = new SmartSceneAction();
		a.setType(4);
		a.setDeviceId(HEATER);
		a.setDvid(1);
		a.setValue("1");
		return a;
	}
}
