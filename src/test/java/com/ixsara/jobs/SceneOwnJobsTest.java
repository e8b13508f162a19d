package com.ixsara.jobs;

import static com.ixsara.jobs.SceneSteps.HEATER;
import static com.ixsara.jobs.SceneSteps.PURIFIER;
import static com.ixsara.jobs.SceneSteps.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.garrevan.baseapp.R;
import com.garrevan.garrevan.adapter.HttpRequestAdapter;
import com.ixritec.scene.bean.SmartScene;
import com.ixritec.scene.bean.SmartSceneAction;
import com.ixritec.scene.bean.SmartSceneCondition;
import com.ixsara.host.AppHost;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J6.1/J6.2: an own scene in the list is switched on (and then can't be edited), switched off, edited,
 * switched on again and run, renamed and deleted.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SceneOwnJobsTest {
	@Rule
	public final SceneSteps s = new SceneSteps();

	@Test
	public void anOwnSceneIsSwitchedRenamedAndDeleted() throws Exception {
		SmartSceneCondition chilly = new SmartSceneCondition();
		chilly.setType(4);
		chilly.setDeviceId(HEATER);
		chilly.setDvid(3);
		chilly.setDeviceTypeId(1);
		chilly.setOptTypeId(5);
		chilly.setValue("18");
		SmartSceneAction on = new SmartSceneAction();
		on.setType(4);
		on.setDeviceId(PURIFIER);
		on.setDvid(1);
		on.setValue("1");
		SmartScene scene = new SmartScene();
		scene.setName("Morning");
		scene.setSceneFroms(new ArrayList<>(Arrays.asList(chilly)));
		scene.setSceneTos(new ArrayList<>(Arrays.asList(on)));
		HttpRequestAdapter.createCustomSmartScene(scene);
		s.host.idle(1000);
		Activity list = s.click(s.host.current, R.id.smart_scence_layout);
		row(list, R.id.custom_scene_lv, 0).findViewById(R.id.item_scene_list_switch_iv).performClick();
		s.host.idle(1000);
		assertEquals(1, own().getJSONObject(0).getInt("status"));
		// a switched-on scene is looked at, not edited
		Activity look = s.item(list, R.id.custom_scene_lv, 0);
		look.findViewById(R.id.btn_fun_text).performClick();
		assertEquals(list.getString(R.string.please_close_scene_before_edit), ShadowToast.getTextOfLatestToast());
		look.finish();
		// switched off, edited and saved, it can be switched on again and runs
		row(list, R.id.custom_scene_lv, 0).findViewById(R.id.item_scene_list_switch_iv).performClick();
		s.host.idle(1000);
		look = s.item(list, R.id.custom_scene_lv, 0);
		s.click(look, R.id.btn_fun_text).findViewById(R.id.btn_fun_text).performClick();
		s.host.idle(1000);
		look.finish();
		row(list, R.id.custom_scene_lv, 0).findViewById(R.id.item_scene_list_switch_iv).performClick();
		s.host.idle(1000);
		assertEquals(1, own().getJSONObject(0).getInt("status"));
		s.host.cloud.report(HEATER, "3", "15");
		s.host.idle(1500);
		assertEquals("1", s.host.cloud.status(PURIFIER, "1"));

		ListView own = list.findViewById(R.id.custom_scene_lv);
		own.getOnItemLongClickListener().onItemLongClick(own, null, 0, 0);
		s.pick(0);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit)).setText("Early");
		s.confirm();
		s.host.idle(1000);
		assertEquals("Early", own().getJSONObject(0).getString("name"));
		assertTrue(AppHost.texts(list).contains("Early"));

		own.getOnItemLongClickListener().onItemLongClick(own, null, 0, 0);
		s.pick(1);
		s.confirm();
		s.host.idle(1000);
		assertEquals(0, own().length());
		assertTrue(AppHost.texts(list).contains(list.getString(R.string.smart_scene_add_hint)));
	}

	private JSONArray own() throws Exception {
		return s.cloud().getJSONArray("scenes");
	}
}
