package com.ixsara.jobs;

import static com.ixsara.jobs.HomeJobsTest.card;
import static com.ixsara.jobs.HomeJobsTest.logIn;
import static com.ixsara.jobs.HomeJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.garrevan.base.R;
import com.garrevan.garrevan.view.EditGroupNameActivity;
import com.garrevan.garrevan.view.SelectDeviceActivity;
import com.ixsara.host.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Device groups from MainActivity's drawer; the home tab shows the chosen group. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class HomeGroupsTest {
	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void addRenameAndDeleteAGroup() throws Exception {
		Activity main = HomeJobsTest.launch(host);
		logIn(host, main, "13900000005", "IXSHTR000000000001", "IXSAPF000000000001");
		// the drawer's "new group" button
		((ViewGroup) main.findViewById(R.id.left_menu)).getChildAt(2).performClick();
		host.follow(1000);
		Activity name = host.current;
		assertEquals(EditGroupNameActivity.class, name.getClass());
		assertTrue(!name.findViewById(R.id.add_group_btn).isEnabled());
		((EditText) name.findViewById(R.id.group_name)).setText("Bedroom");
		name.findViewById(R.id.add_group_btn).performClick();
		host.follow(2000);
		Activity select = host.current;
		assertEquals(SelectDeviceActivity.class, select.getClass());
		ListView devices = select.findViewById(R.id.device_list);
		int heater = AppHost.texts(select).indexOf("Heater") - 2;
		devices.performItemClick(devices.getAdapter().getView(heater, null, devices), heater, heater);
		select.findViewById(R.id.btn_fun_text).performClick();
		host.await(select::isFinishing, 5000);
		host.current = main;
		assertTrue(host.await(() -> card(main, "Air purifier") == null, 5000));
		assertNotNull(card(main, "Heater"));
		assertNotNull(text(main, "Bedroom"));
		assertTrue(host.cloud.calls().contains("PUT /v1/user/device/group/1 {\"dids\":[\"IXSHTR000000000001\"]}"));
		// rename: an empty name is refused
		Dialog rename = groupMenu(main, 0);
		((EditText) rename.findViewById(R.id.edit)).setText("");
		rename.findViewById(R.id.confirm).performClick();
		assertEquals(main.getString(R.string.name_no_empty), ShadowToast.getTextOfLatestToast());
		((EditText) rename.findViewById(R.id.edit)).setText("Kids");
		rename.findViewById(R.id.confirm).performClick();
		assertTrue(host.await(() -> host.cloud.calls().contains("PUT /v1/user/device/group/1 {\"name\":\"Kids\"}"), 5000));
		// delete: the home tab shows every device again
		groupMenu(main, 2).findViewById(R.id.confirm).performClick();
		assertTrue(host.await(() -> card(main, "Air purifier") != null, 5000));
		assertTrue(host.cloud.calls().contains("DELETE /v1/user/device/group/1 "));
	}

	/** Opens the drawer menu of the first group and picks the entry; returns the dialog it opens. */
	private Dialog groupMenu(Activity main, int entry) throws Exception {
		ListView groups = main.findViewById(R.id.group_list);
		groups.getAdapter().getView(1, null, groups).findViewById(R.id.group_menu_icon).performClick();
		ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_listview);
		menu.performItemClick(null, entry, entry);
		host.idle(200);
		return ShadowDialog.getLatestDialog();
	}
}
