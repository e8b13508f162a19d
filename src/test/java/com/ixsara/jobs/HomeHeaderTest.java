package com.ixsara.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garrevan.base.R;
import com.garrevan.garrevan.view.InformationDetailActivity;
import com.garrevan.garrevan.view.MeHealthActivity;
import com.garrevan.garrevan.view.scene.SmartSceneListActivity;
import com.ixsara.host.AppHost;
import com.ixsara.zhihuiyun.VirtualActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** The home header: steps, the latest news and the experience and scene cards open their screens. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class HomeHeaderTest {
	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void theHeaderCardsOpenTheirScreens() throws Exception {
		Activity main = HomeJobsTest.launch(host);
		assertEquals(MeHealthActivity.class, open(main, main.findViewById(R.id.sport_container)));
		assertEquals(VirtualActivity.class, open(main, main.findViewById(R.id.experience_device_layout)));
		assertEquals(SmartSceneListActivity.class, open(main, main.findViewById(R.id.smart_scence_layout)));
		// the latest news, the home list's footer
		RecyclerView list = main.findViewById(R.id.recycler_view);
		list.scrollToPosition(list.getAdapter().getItemCount() - 1);
		HomeJobsTest.card(main, "");
		View footer = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView;
		assertEquals("News 1", ((TextView) footer.findViewById(R.id.msg_card_1)).getText().toString());
		assertEquals(InformationDetailActivity.class, open(main, footer.findViewById(R.id.rel_card_1)));
		assertTrue(AppHost.texts(host.current).contains("News 1"));
	}

	/** Taps the view on main and returns the class of the screen it opens. */
	private Class<?> open(Activity main, View view) throws Exception {
		host.current = main;
		view.performClick();
		host.follow(1500);
		return host.current.getClass();
	}
}
