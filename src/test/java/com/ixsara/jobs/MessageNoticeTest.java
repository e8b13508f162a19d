package com.ixsara.jobs;

import static com.ixsara.jobs.MessageSteps.HEATER;
import static com.ixsara.jobs.MessageSteps.PURIFIER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garrevan.base.util.Global;
import com.garrevan.garrevan.view.ModuleView;
import com.garrevan.view.service.ViewManager;
import com.ixsara.host.AppHost;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** Which push makes which message, dialog or notification while the app is in front. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class MessageNoticeTest {
	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void eachPushKindMakesItsMessageAndDialogOrNotification() throws Exception {
		String uid = MessageSteps.logIn(host, "13900000002", HEATER, PURIFIER);
		MessageSteps.open(host, "com.garrevan.garrevan.view.MainActivity");
		String ann = "'uid':'u2','nick':'Ann'";
		MessageSteps.push(host, uid, "{'cmd':'notify','type':'bind','did':'" + HEATER + "'," + ann + "}");
		MessageSteps.push(host, uid, "{'cmd':'notify','type':'family'," + ann + "}");
		MessageSteps.push(host, uid, "{'cmd':'notify','type':'shareDevice','did':'IXSHTR000000000002','deviceName':'Heater 2'," + ann + "}");
		MessageSteps.push(host, uid, "{'cmd':'notify','type':'sceneApply','sceneName':'Night'}");
		// a reset drops the device's own messages (the bind above)
		MessageSteps.push(host, uid, "{'cmd':'notify','type':'reset','did':'" + HEATER + "'}");
		// a device the user doesn't have makes nothing
		MessageSteps.push(host, uid, "{'cmd':'notify','type':'unbind','did':'IXSHTR000000000002'," + ann + "}");
		MessageSteps.push(host, uid, "{'cmd':'notify','type':'transfer','did':'" + PURIFIER + "'," + ann + "}");
		MessageSteps.push(host, uid, "{'cmd':'message','type':3,'title':'Feedback','intro':'Reply','param':'Thanks'}");
		MessageSteps.push(host, uid, "{'cmd':'message','type':2,'title':'News','intro':'Read this','param':'http://127.0.0.1/news'}");
		host.idle(1000);
		assertEquals(Arrays.asList("typeOfficial levelOfficialUrl null News: Read this / http://127.0.0.1/news read=0",
				"typeOfficial levelOfficialReply null Feedback: Reply / Thanks read=0",
				"typeDevice levelNotify " + PURIFIER + " Air purifier: Ann made you the host of Air purifier read=1",
				"typeOfficial levelNotify " + HEATER + " Device reset: Heater was reset read=1",
				"typeOfficial levelNotify null Night: Send a notice to my phone read=1",
				"typeOfficial levelNotify null Shared device: Ann shared Heater 2 with you read=0",
				"typeOfficial family_request 0 Family request: Ann wants to add you to the family read=0"), MessageSteps.messages());
		// in front, notices come as dialogs, except family and shared devices, which stay unread as notifications
		assertEquals(Arrays.asList("Ann started using Heater | Got it", "Night | Send a notice to my phone | Cancel | View",
				"Device reset | Heater was reset | Got it",
				"Ann made you the host of Air purifier\n\n" + host.app.getString(com.garrevan.baseapp.R.string.tip_host_power) + " | Got it"),
				MessageSteps.dialogs().subList(1, 5));
		assertEquals(new TreeSet<>(Arrays.asList("News: Read this defaults=1", "Family request: Ann wants to add you to the family defaults=1",
				"Shared device: Ann shared Heater 2 with you defaults=1", "Feedback: Reply defaults=1")), new TreeSet<>(MessageSteps.notifications(host)));
		// an upgrade notice for the device page in front opens the module update view
		assertTrue(host.await(() -> ViewManager.getDeviceView(HEATER) != null, 10000));
		MessageSteps.open(host, "com.garrevan.garrevan.view.DeviceActivity", "deviceId", HEATER);
		// the window gets focus as it shows, and the page loads
		host.current.onWindowFocusChanged(true);
		assertTrue(host.await(() -> HEATER.equals(Global.curDid), 3000));
		MessageSteps.push(host, uid, "{'cmd':'notify','type':'upgrade','from':'" + HEATER + "','ver':'1.0','newVer':'1.1','info':'Faster','otaType':1}");
		host.follow(2000);
		assertEquals(ModuleView.class, host.current.getClass());
	}
}
