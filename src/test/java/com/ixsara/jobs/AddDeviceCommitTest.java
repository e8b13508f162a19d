package com.ixsara.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.garrevan.base.R;
import com.garrevan.garrevan.view.HostHelpActivity;
import com.ixsara.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AddDeviceCommitTest extends AddDeviceJobs {
	@Test
	public void commitADeviceTypeAndReadTheHostHelp() throws Exception {
		login(HEATER);
		Activity commit = host.launch(screen("CommitDeviceTypeActivity"));
		assertFalse(commit.findViewById(R.id.btn_commit).isEnabled());
		((EditText) commit.findViewById(R.id.edit_brand_name)).setText("Gree");
		assertFalse(commit.findViewById(R.id.btn_commit).isEnabled());
		((EditText) commit.findViewById(R.id.edit_device_model)).setText("KFR-35");
		commit.findViewById(R.id.btn_commit).performClick();
		assertTrue(host.await(() -> commit.isFinishing(), 10000));
		assertEquals(commit.getString(R.string.report_brand_model_success), ShadowToast.getTextOfLatestToast());
		assertTrue(host.cloud.calls().toString(), host.cloud.calls().toString().matches(".*POST /v1/ir/report \\{.*\"brand\":\"Gree\",\"model\":\"KFR-35\".*"));

		host.launch(screen("DeviceUsersActivity").putExtra("did", HEATER)).findViewById(R.id.host_flag).performClick();
		host.follow(1000);
		assertEquals(HostHelpActivity.class, host.current.getClass());
		assertTrue(AppHost.texts(host.current).containsAll(java.util.Arrays.asList(
				host.current.getString(R.string.title_host_help), host.current.getString(R.string.tip_host_power))));
	}
}
