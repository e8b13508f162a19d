package com.ixsara.jobs;

import static com.ixsara.jobs.SharingSteps.HEATER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.garrevan.baseapp.R;
import com.ixsara.host.AppHost;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowToast;

/** Share a device to a person: search the account, confirm on AddFamily2Activity; yourself and strangers are refused. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ShareAccountTest {
	@Rule
	public final AppHost host = new AppHost();
	final SharingSteps user = new SharingSteps(host);

	@Test
	public void theDeviceGoesToTheSearchedAccount() throws Exception {
		String tom = host.cloud.account("13900000001", "secret1", "Tom", HEATER);
		String ann = host.cloud.account("13900000002", "secret2", "Ann");
		user.login("13900000001", "secret1");
		Activity share = user.open("com.garrevan.garrevan.view.ShareDeviceActivity", "deviceId", HEATER);
		EditText account = share.findViewById(R.id.account_edit);
		String[][] refused = {{"13900000001", "You cannot add yourself"}, {"13900000009", "No user with this phone number"}};
		for (String[] r : refused) {
			account.setText(r[0]);
			share.findViewById(R.id.add_btn).performClick();
			host.follow(1000);
			assertEquals(r[1], ShadowToast.getTextOfLatestToast());
			assertEquals(share, host.current);
		}
		account.setText("139 0000 0002");
		share.findViewById(R.id.add_btn).performClick();
		host.follow(1500);
		Activity confirm = host.current;
		assertTrue(AppHost.texts(confirm).containsAll(Arrays.asList("HeaterShare", "Ann", "Share")));
		confirm.findViewById(R.id.add_btn).performClick();
		host.follow(1500);
		assertEquals("Shared", ShadowToast.getTextOfLatestToast());
		assertTrue(confirm.isFinishing());
		assertEquals(Arrays.asList(tom, ann), host.cloud.deviceUsers(HEATER));
		assertTrue(host.cloud.offline(ann).toString().contains("\"type\":\"shareDevice\",\"did\":\"" + HEATER));
		Activity users = user.open("com.garrevan.garrevan.view.DeviceUsersActivity", "did", HEATER);
		assertTrue(host.await(() -> AppHost.texts(users).containsAll(Arrays.asList("Tom", "Ann")), 3000));

		Activity main = user.login("13900000002", "secret2");
		assertTrue(host.await(() -> AppHost.texts(main).contains("Heater"), 5000));
	}
}
