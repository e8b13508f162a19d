package com.ixsara.jobs;

import static com.ixsara.jobs.HomeJobsTest.card;
import static com.ixsara.jobs.HomeJobsTest.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.garrevan.base.R;
import com.ixsara.host.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home card's long-press menu: rename, move to top, delete. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class DeviceMenuTest {
	static final int TO_TOP = 1, EDIT = 2, DEL = 3;
	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void renameMoveToTopAndDelete() throws Exception {
		Activity main = HomeJobsTest.launch(host);
		logIn(host, main, "13900000004", "IXSHTR000000000001", "IXSHTR000000000002");
		// rename; a name another device has is refused
		rename(main, "Heater", "Hall");
		assertTrue(host.await(() -> card(main, "Hall") != null, 5000));
		assertTrue(host.cloud.calls().contains("PUT /v1/device/IXSHTR000000000001 {\"name\":\"Hall\"}"));
		rename(main, "Heater 2", "Hall");
		assertEquals(main.getString(R.string.same_name_tip), ShadowToast.getTextOfLatestToast());
		ShadowDialog.getLatestDialog().dismiss();
		// move to top
		menu(main, "Heater 2", TO_TOP);
		assertEquals(main.getString(R.string.tip_already_in_top), ShadowToast.getTextOfLatestToast());
		ShadowDialog.getLatestDialog().dismiss();
		menu(main, "Hall", TO_TOP);
		assertTrue(host.await(() -> host.cloud.calls().contains(
				"POST /v1/device/sort {\"dids\":{\"IXSHTR000000000002\":0,\"IXSHTR000000000001\":1}}"), 5000));
		host.idle(1000);
		RecyclerView list = main.findViewById(R.id.recycler_view);
		assertEquals(1, list.getChildAdapterPosition((View) card(main, "Hall").getParent().getParent()));
		// delete: the sole user unbinds after confirming
		menu(main, "Hall", DEL);
		host.idle(1000);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		assertTrue(host.await(() -> card(main, "Hall") == null, 5000));
		assertTrue(host.cloud.deviceUsers("IXSHTR000000000001").isEmpty());
	}

	private void rename(Activity main, String name, String to) throws Exception {
		menu(main, name, EDIT);
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.edit)).setText(to);
		edit.findViewById(R.id.confirm).performClick();
		host.idle(500);
	}

	/** Long-presses the card named name and picks the menu entry. */
	static void menu(Activity main, String name, int entry) {
		((View) card(main, name).getParent()).findViewById(R.id.preview_layout).performLongClick();
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_listview);
		list.performItemClick(null, entry, entry);
	}
}
