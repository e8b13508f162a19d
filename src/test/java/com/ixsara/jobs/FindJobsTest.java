package com.ixsara.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.garrevan.base.data.DBUtil;
import com.garrevan.baseapp.R;
import com.garrevan.garrevan.view.FindFragment;
import com.garrevan.garrevan.view.InformationDetailActivity;
import com.ixsara.host.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** The find tab: cards from the cloud's card zip, the paged news list kept in the DB, a news item's page. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class FindJobsTest {
	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void findTabShowsCardsAndNewsAndOpensOne() throws Exception {
		Activity main = host.launch(new Intent().setClassName(AppHost.PACKAGE, "com.garrevan.garrevan.view.MainActivity"));
		main.findViewById(R.id.indicator_find).performClick();
		assertTrue(host.await(() -> AppHost.texts(main).contains("News 1") && AppHost.texts(main).contains("Try the devices"), 8000));
		assertEquals(10, DBUtil.instance().getInformation("1").size());
		FindFragment find = null;
		for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
			find = f instanceof FindFragment ? (FindFragment) f : find;
		}
		ListView list = find.getView().findViewById(R.id.listview);
		// the cards: scenes need a login, the experience card opens the virtual devices, another card its page
		ViewGroup cards = find.getView().findViewById(R.id.card_container);
		String[] opens = {"com.garrevan.garrevan.view.LoginActivity", "com.ixsara.zhihuiyun.VirtualActivity",
				"com.garrevan.garrevan.view.WebViewActivity"};
		for (int i = 0; i < opens.length; i++) {
			cards.getChildAt(i).performClick();
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(opens[i], next.getComponent().getClassName());
		}
		// a refresh finds the card zip's md5 unchanged and doesn't fetch it again
		find.onRefresh();
		assertTrue(host.await(() -> host.cloud.calls().stream().filter(c -> c.contains("/zip/md5")).count() == 2, 5000));
		host.idle(500);
		assertEquals(1, host.cloud.calls().stream().filter(c -> c.startsWith("GET /v1/info/find/cards/1/zip ")).count());
		// scrolling to the end loads the next page of five: the stand-in has 12 items
		find.onLoadMore();
		assertTrue(host.await(() -> list.getAdapter().getCount() == 12 + 1 + list.getHeaderViewsCount() + list.getFooterViewsCount(), 5000));
		assertTrue(host.cloud.calls().toString().contains("/v1/info/find/1/5/3"));
		// that short page was the last: scrolling on asks for nothing more
		find.onLoadMore();
		host.idle(500);
		assertEquals(1, host.cloud.calls().stream().filter(c -> c.contains("/v1/info/find/1/5/3")).count());
		list.performItemClick(null, 2, 2);
		host.follow(2000);
		assertEquals(InformationDetailActivity.class, host.current.getClass());
		assertTrue(AppHost.texts(host.current).contains("News 1"));
		WebView web = host.current.findViewById(R.id.webView);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Content of news 1"));
	}
}
