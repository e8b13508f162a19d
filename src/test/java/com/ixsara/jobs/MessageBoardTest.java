package com.ixsara.jobs;

import static com.ixsara.jobs.MessageSteps.PURIFIER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garrevan.base.util.Global;
import com.garrevan.view.R;
import com.garrevan.view.service.ViewManager;
import com.ixsara.host.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** The device page's message board lists the device's left messages from the cloud, opens one and marks it read. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class MessageBoardTest {
	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void theBoardListsOpensAndMarksReadTheLeftMessages() throws Exception {
		MessageSteps.logIn(host, "13900000006", PURIFIER);
		String first = host.cloud.leaveMessage(PURIFIER, "Tom", "Ann");
		Thread.sleep(5);
		host.cloud.leaveMessage(PURIFIER, "Ann");
		MessageSteps.open(host, "com.garrevan.garrevan.view.MainActivity");
		assertTrue(host.await(() -> ViewManager.getDeviceView(PURIFIER) != null, 10000));
		Activity device = MessageSteps.open(host, "com.garrevan.garrevan.view.DeviceActivity", "deviceId", PURIFIER);
		device.onWindowFocusChanged(true);
		assertTrue(host.await(() -> PURIFIER.equals(Global.curDid), 3000));
		// the page's sub-page "board" opens as a page action opens it
		Activity board = MessageSteps.open(host, "com.garrevan.view.widget.PageView", "pageName", "board", "deviceId", PURIFIER);
		ListView list = board.findViewById(R.id.xlistview);
		assertTrue(host.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4, 5000));
		View row = row(list, "Tom Ann ");
		assertTrue(AppHost.texts(board).containsAll(java.util.Arrays.asList("Ann", "Tom Ann")));
		assertEquals(View.VISIBLE, row.findViewById(R.id.read_yn).getVisibility());
		row.findViewById(R.id.rel_root).performClick();
		host.follow(2000);
		// marked read on the board and in the cloud, and its detail fetched
		assertEquals(View.GONE, row(list, "Tom Ann ").findViewById(R.id.read_yn).getVisibility());
		assertTrue(host.cloud.calls().containsAll(java.util.Arrays.asList("PUT /v1/message/read/" + first + " {\"read\":\"1\"}",
				"GET /v1/message/" + first + " ")));
	}

	/** The board's row whose receivers read users. */
	static View row(ListView list, String users) {
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = list.getChildAt(i).findViewById(R.id.recv_peo);
			if (t != null && users.equals(t.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}
}
