package com.ixsara.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.garrevan.baseapp.R;
import com.ixsara.host.AppHost;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J6.3: the older linkage screens list, add, edit and delete rules through the SDK's linkage calls. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SceneLegacyJobsTest {
	@Rule
	public final SceneSteps s = new SceneSteps();

	@Test
	public void aRuleIsAddedListedAndDeletedOnTheOlderScreens() throws Exception {
		Activity list = s.launch("com.garrevan.garrevan.view.SmartSceneListActivity");
		Activity add = s.click(list, R.id.btn_smart_add);
		add.findViewById(R.id.finish_txt).performClick();
		assertEquals(add.getString(R.string.tip_not_set_condition), ShadowToast.getTextOfLatestToast());
		// condition: the first device's first attribute as offered (Power off)
		Activity con = s.click(add, R.id.conditon_btn);
		con.findViewById(R.id.finish_txt).performClick();
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(con).getResultIntent());
		// action: Power, untick the preset, tick again and pick On
		Activity act = s.click(add, R.id.action_btn);
		ListView dvids = act.findViewById(R.id.dvid_list);
		dvids.performItemClick(null, 0, 0);
		dvids.performItemClick(null, 0, 0);
		s.pick(1);
		act.findViewById(R.id.finish_txt).performClick();
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(act).getResultIntent());
		add.findViewById(R.id.finish_txt).performClick();
		s.confirm();
		assertEquals(add.getString(R.string.scene_name_not_null), ShadowToast.getTextOfLatestToast());
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit)).setText("Warm");
		s.confirm();
		s.host.idle(1500);
		assertTrue(add.isFinishing());
		JSONObject rule = s.cloud().getJSONArray("rules").getJSONObject(0);
		assertEquals("[{\"did\":\"IXSAPF000000000001\",\"dvid\":\"1\",\"opt\":3,\"value\":\"0\",\"info\":\"Power等于Off\"}]",
				rule.getJSONArray("fromData").toString());
		assertEquals("1", rule.getJSONArray("toData").getJSONObject(0).getString("value"));
		assertTrue(AppHost.texts(list).containsAll(Arrays.asList("Warm", "Power等于Off", "Power等于On")));
		assertFalse(AppHost.texts(list).contains(list.getString(R.string.smart_scene_add_hint)));

		// edit: the rule is renamed and saved, and the editor closes
		Activity edit = s.item(list, R.id.smart_scene_list, 0);
		edit.findViewById(R.id.finish_txt).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit)).setText("Cosy");
		s.confirm();
		s.host.idle(1500);
		assertTrue(edit.isFinishing());
		assertEquals("Cosy", s.cloud().getJSONArray("rules").getJSONObject(0).getString("name"));

		ListView rules = list.findViewById(R.id.smart_scene_list);
		rules.getOnItemLongClickListener().onItemLongClick(rules, null, 0, 0);
		s.pick(1);
		s.confirm();
		s.host.idle(1500);
		assertEquals(0, s.cloud().getJSONArray("rules").length());
		assertEquals(Arrays.asList(list.getString(R.string.smart_scene_add_hint), list.getString(R.string.add)),
				AppHost.texts(list).subList(1, 3));
	}
}
