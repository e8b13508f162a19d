package com.ixsara.jobs;

import static com.ixsara.jobs.SceneSteps.HEATER;
import static com.ixsara.jobs.SceneSteps.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.garrevan.baseapp.R;
import com.garrevan.garrevan.view.scene.SmartSceneRecordFragment;
import com.garrevan.garrevan.widget.pullablescrollview.PullToRefreshLayout;
import com.ixsara.host.AppHost;

import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowToast;

/** J6.1: the scene list from the home card: a recommended scene switched on and run, and the record of the run. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SceneListJobsTest {
	@Rule
	public final SceneSteps s = new SceneSteps();

	@Test
	public void aRecommendedSceneIsSwitchedOnAndRunAndItsRunRecorded() throws Exception {
		Activity list = s.click(s.host.current, R.id.smart_scence_layout);
		assertTrue(AppHost.texts(list).containsAll(Arrays.asList("Warm welcome", "Fresh air")));
		View row = row(list, R.id.recommend_scene_lv, 0);
		row.findViewById(R.id.item_scene_list_execute_tv).performClick();
		assertEquals(list.getString(R.string.smart_scene_execute_scene_hint), ShadowToast.getTextOfLatestToast());
		row.findViewById(R.id.item_scene_list_switch_iv).performClick();
		s.host.idle(1000);
		row(list, R.id.recommend_scene_lv, 0).findViewById(R.id.item_scene_list_execute_tv).performClick();
		s.host.idle(500);
		assertTrue(AppHost.texts(list).contains(list.getString(R.string.scene_execute_success, "Warm welcome")));
		assertEquals("1", s.host.cloud.status(HEATER, "1"));

		list.findViewById(R.id.title2).performClick();
		for (Fragment f : ((FragmentActivity) list).getSupportFragmentManager().getFragments()) {
			if (f instanceof SmartSceneRecordFragment) {
				((PullToRefreshLayout) f.getView().findViewById(R.id.pull_refresh_layout)).autoRefresh();
			}
		}
		s.host.idle(1000);
		List<String> texts = AppHost.texts(list);
		assertEquals(Arrays.asList("Warm welcome", list.getString(R.string.execute_succeed)), texts.subList(texts.size() - 2, texts.size()));
	}
}
