package com.ixsara.jobs;

import static com.ixsara.jobs.DeviceAboutTest.HEATER;
import static com.ixsara.jobs.DeviceAboutTest.HEATER2;
import static com.ixsara.jobs.HomeJobsTest.card;
import static com.ixsara.jobs.HomeJobsTest.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.garrevan.base.R;
import com.garrevan.garrevan.view.DeviceUsersActivity;
import com.garrevan.garrevan.view.HostHelpActivity;
import com.ixsara.host.AppHost;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** The users of a device: the host removes a user, hands the host role on, and a host with users deletes. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class DeviceUsersTest {
	@Rule
	public final AppHost host = new AppHost();

	/** One app run a class: the app's singletons outlive a second log-in in the same JVM. */
	@Test
	public void deviceUsersJobs() throws Exception {
		Activity main = HomeJobsTest.launch(host);
		logIn(host, main, "13900000031", HEATER, HEATER2);
		String ann = host.cloud.account("13900000032", "secret2", "Ann", HEATER, HEATER2);
		String bob = host.cloud.account("13900000033", "secret3", "Bob", HEATER);
		hostWithUsersPicksTheNewHostBeforeDeleting(main, ann);
		hostRemovesAUserAndTransfersTheHostRole(main, ann, bob);
	}

	private void hostRemovesAUserAndTransfersTheHostRole(Activity main, String ann, String bob) throws Exception {
		Activity page = DeviceAboutTest.openPage(host, main, "Heater");
		Activity users = DeviceAboutTest.pageMenu(host, page, HEATER, DeviceAboutTest.USERS);
		assertEquals(DeviceUsersActivity.class, users.getClass());
		ListView list = users.findViewById(R.id.user_list);
		assertTrue(host.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 5000));
		assertEquals("Tom", ((TextView) users.findViewById(R.id.host_name)).getText().toString());
		// remove Ann
		userMenu(users, list, 0, R.id.cmd_unbind_user);
		assertTrue(host.await(() -> !host.cloud.deviceUsers(HEATER).contains(ann), 5000));
		host.idle(500);
		assertEquals(users.getString(R.string.tip_unbind_client_success), ShadowToast.getTextOfLatestToast());
		assertEquals(1, list.getAdapter().getCount());
		// make Bob the host: Tom becomes a plain user and sees only the host
		userMenu(users, list, 0, R.id.cmd_transfer_host);
		assertTrue(host.await(() -> bob.equals(host.cloud.deviceHost(HEATER)), 5000));
		host.idle(500);
		assertEquals(users.getString(R.string.tip_transfer_success), ShadowToast.getTextOfLatestToast());
		assertEquals("Bob", ((TextView) users.findViewById(R.id.host_name)).getText().toString());
		Activity again = DeviceAboutTest.pageMenu(host, page, HEATER, DeviceAboutTest.USERS);
		assertTrue(host.await(() -> again.findViewById(R.id.txt_cannot_visit_others).getVisibility() == View.VISIBLE, 5000));
		assertEquals(View.GONE, again.findViewById(R.id.user_list).getVisibility());
		again.findViewById(R.id.host_flag).performClick();
		host.follow(1000);
		assertEquals(HostHelpActivity.class, host.current.getClass());
	}

	private void hostWithUsersPicksTheNewHostBeforeDeleting(Activity main, String ann) throws Exception {
		DeviceMenuTest.menu(main, "Heater 2", DeviceMenuTest.DEL);
		host.idle(1000);
		Dialog warn = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.host_delete_warn), ((TextView) warn.findViewById(R.id.content)).getText().toString());
		warn.findViewById(R.id.confirm).performClick();
		host.idle(300);
		ListView pick = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_listview);
		assertEquals("Ann", ((java.util.Map<?, ?>) pick.getAdapter().getItem(0)).get("listview_item_name"));
		pick.performItemClick(null, 0, 0);
		host.idle(300);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		assertTrue(host.await(() -> card(main, "Heater 2") == null, 5000));
		assertEquals(Arrays.asList(ann), host.cloud.deviceUsers(HEATER2));
		assertEquals(ann, host.cloud.deviceHost(HEATER2));
	}

	/** Taps the row's operation icon, picks the menu entry and confirms. */
	private void userMenu(Activity users, ListView list, int row, int entry) throws Exception {
		View decor = users.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		list.getChildAt(row).findViewById(R.id.oper_flag).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(entry));
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
	}
}
