package com.ixsara.jobs;

import static com.ixsara.jobs.MessageSteps.HEATER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixsara.host.AppHost;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** Pushes sent while the account was logged out arrive at the next login through offMsgs and are stored. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class MessageOfflineTest {
	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void pushesKeptWhileLoggedOutAreStoredAtLoginWithoutNotifications() throws Exception {
		String uid = host.cloud.account("13900000003", "secret1", "Tom", HEATER);
		host.cloud.official(uid, "Welcome", "Welcome to the cloud", "<p>Hello</p>");
		host.cloud.push(uid, "{\"cmd\":\"alarm\",\"from\":\"" + HEATER + "\",\"aid\":[1,2,6],\"msg\":\"Too hot\"}");
		host.cloud.push(uid, "{\"cmd\":\"notify\",\"type\":\"bind\",\"did\":\"" + HEATER + "\",\"uid\":\"u2\",\"nick\":\"Ann\"}");
		MessageSteps.signIn(host, "13900000003", 1);
		assertTrue(host.await(() -> MessageSteps.messages().size() == 3, 5000));
		assertEquals(new TreeSet<>(Arrays.asList("typeOfficial levelOfficialNormal null Welcome: Welcome to the cloud / null read=0",
				"typeDevice 6 " + HEATER + " Heater: Too hot read=0",
				"typeDevice levelNotify " + HEATER + " Heater: Ann started using Heater read=0")), new TreeSet<>(MessageSteps.messages()));
		assertEquals(Arrays.asList(), MessageSteps.notifications(host));
		assertEquals(Arrays.asList(), MessageSteps.dialogs().subList(1, MessageSteps.dialogs().size()));
	}
}
