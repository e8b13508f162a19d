package com.ixsara.jobs;

import static com.ixsara.jobs.SceneSteps.HEATER;
import static com.ixsara.jobs.SceneSteps.PURIFIER;
import static com.ixsara.jobs.SceneSteps.row;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.garrevan.baseapp.R;
import com.garrevan.garrevan.adapter.HttpRequestAdapter;
import com.garrevan.garrevan.service.DeviceManager;
import com.ixritec.scene.bean.SmartScene;
import com.ixritec.scene.bean.SmartSceneAction;
import com.ixritec.scene.bean.SmartSceneCondition;
import com.ixsara.host.AppHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** J6.1/J6.2: a saved scene, switched on in the list, runs on the stand-in when a device report meets its condition. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SceneRunJobsTest {
	@Rule
	public final SceneSteps s = new SceneSteps();

	@Test
	public void aSceneSwitchedOnRunsWhenTheDeviceReportMeetsItsCondition() throws Exception {
		SmartSceneCondition pm = new SmartSceneCondition();
		pm.setType(4);
		pm.setDeviceId(PURIFIER);
		pm.setDvid(3);
		pm.setDeviceTypeId(1);
		pm.setOptTypeId(4);
		pm.setValue("75");
		SmartSceneAction on = new SmartSceneAction();
		on.setType(4);
		on.setDeviceId(HEATER);
		on.setDvid(1);
		on.setValue("1");
		SmartSceneAction notify = new SmartSceneAction();
		notify.setType(3);
		notify.setOrderNo(1);
		SmartScene scene = new SmartScene();
		scene.setName("Clean air");
		scene.setSceneFroms(new ArrayList<>(Arrays.asList(pm)));
		scene.setSceneTos(new ArrayList<>(Arrays.asList(on, notify)));
		HttpRequestAdapter.createCustomSmartScene(scene);
		s.host.idle(1000);
		Activity list = s.click(s.host.current, R.id.smart_scence_layout);
		row(list, R.id.custom_scene_lv, 0).findViewById(R.id.item_scene_list_switch_iv).performClick();
		s.host.idle(1000);

		s.host.cloud.report(PURIFIER, "3", "60");
		s.host.idle(500);
		assertEquals("0", s.host.cloud.status(HEATER, "1"));
		s.host.cloud.report(PURIFIER, "3", "120");
		s.host.idle(1500);
		assertEquals("1", s.host.cloud.status(HEATER, "1"));
		assertEquals("1", DeviceManager.instance().getDevice(HEATER).getStatus().getJSONObject("as").getString("1"));
		assertEquals("Clean air", s.cloud().getJSONArray("records").getJSONObject(0).getString("sceneName"));
		// the notify action's sceneApply push asks to look; the records page shows the run
		s.confirm();
		s.host.idle(1200);
		List<String> texts = AppHost.texts(list);
		assertEquals(Arrays.asList("Clean air", list.getString(R.string.execute_succeed)), texts.subList(texts.size() - 2, texts.size()));
	}
}
