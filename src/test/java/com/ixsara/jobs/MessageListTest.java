package com.ixsara.jobs;

import static com.ixsara.jobs.MessageSteps.HEATER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrevan.baseapp.R;
import com.garrevan.garrevan.view.MsgDetailActivity;
import com.garrevan.garrevan.view.MsgListActivity;
import com.ixritec.machtalk.MachtalkSDK;
import com.ixsara.host.AppHost;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowToast;

/** The message lists (official from Me, device from the device menu), the detail from the cloud, read state and delete. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class MessageListTest {
	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void readAnOfficialMessageThenDeleteIt() throws Exception {
		String uid = host.cloud.account("13900000004", "secret1", "Tom", HEATER);
		host.cloud.official(uid, "Welcome", "Welcome to the cloud", "<p>Hello, Tom</p>");
		MessageSteps.signIn(host, "13900000004", 1);
		MachtalkSDK.getMessageManager().operateDevice(HEATER, "2", "30");
		assertTrue(host.await(() -> MessageSteps.messages().size() == 2, 5000));
		Activity list = MessageSteps.fromMe(host, R.id.mine_msg);
		assertEquals(MsgListActivity.class, list.getClass());
		assertTrue(AppHost.texts(list).containsAll(Arrays.asList("Welcome", "Welcome to the cloud")));
		ListView rows = list.findViewById(R.id.msg_list);
		shadowOf(rows).performItemClick(0);
		host.follow(2000);
		Activity detail = host.current;
		assertEquals(MsgDetailActivity.class, detail.getClass());
		assertEquals("Welcome", ((TextView) detail.findViewById(R.id.title_txt)).getText().toString());
		assertTrue(shadowOf((WebView) detail.findViewById(R.id.content_web)).getLastLoadDataWithBaseURL().data.contains("Hello, Tom"));
		assertTrue(MessageSteps.messages().contains("typeOfficial levelOfficialNormal null Welcome: Welcome to the cloud / null read=1"));
		detail.finish();
		// long press selects the row; with nothing selected, delete is refused
		View row = rows.getChildAt(0);
		rows.getOnItemLongClickListener().onItemLongClick(rows, row, 0, 0);
		list.findViewById(R.id.btn_select_deselect).performClick();
		list.findViewById(R.id.btn_msg_delete).performClick();
		assertEquals(list.getString(R.string.tip_select), ShadowToast.getTextOfLatestToast());
		list.findViewById(R.id.btn_select_deselect).performClick();
		list.findViewById(R.id.btn_msg_delete).performClick();
		assertEquals(View.VISIBLE, list.findViewById(R.id.no_msg_txt).getVisibility());
		assertEquals(Arrays.asList("typeDevice 5 " + HEATER + " Heater: Target temperature at its maximum (30) read=0"),
				MessageSteps.messages());
		// the device menu opens the device's own messages
		Activity device = MessageSteps.open(host, MsgListActivity.class.getName(), "msgType", "typeDevice", "deviceId", HEATER);
		assertTrue(AppHost.texts(device).containsAll(Arrays.asList("Heater", "Target temperature at its maximum (30)")));
	}
}
