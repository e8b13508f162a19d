package com.ixsara.jobs;

import static com.ixsara.jobs.SharingSteps.HEATER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garrevan.baseapp.R;
import com.ixsara.host.AppHost;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My family: invite an account with a relation, it accepts; rename, share devices to the member, remove it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class FamilyJobsTest {
	@Rule
	public final AppHost host = new AppHost();
	final SharingSteps user = new SharingSteps(host);

	@Test
	public void inviteAcceptRenameShareAndRemove() throws Exception {
		String tom = host.cloud.account("13900000001", "secret1", "Tom", HEATER);
		String ann = host.cloud.account("13900000002", "secret2", "Ann");
		Activity family = myFamily("13900000001", "secret1");
		family.findViewById(R.id.btn_fun1).performClick();
		host.follow(1000);
		Activity add = host.current;
		View addBtn = add.findViewById(R.id.add_btn);
		((EditText) add.findViewById(R.id.relation_edit)).setText("Father");
		assertFalse(addBtn.isEnabled());
		((EditText) add.findViewById(R.id.account_edit)).setText("13900000002");
		assertTrue(addBtn.isEnabled());
		addBtn.performClick();
		host.follow(1500);
		assertTrue(AppHost.texts(host.current).containsAll(Arrays.asList("Father", "Ann")));
		host.current.findViewById(R.id.add_btn).performClick();
		host.follow(1500);
		assertEquals("Request sent; waiting for the answer", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(tom + ">" + ann + ":1:Father:"), host.cloud.relations());
		assertTrue(host.cloud.offline(ann).toString().contains("\"type\":\"family\",\"uid\":\"" + tom + "\",\"nick\":\"Tom\""));

		family = myFamily("13900000002", "secret2");
		row(family, "Tom").findViewById(R.id.btn_confirm).performClick();
		host.follow(1500);
		assertEquals(Arrays.asList(tom + ">" + ann + ":2:Father:"), host.cloud.relations());
		assertEquals(View.GONE, row(family, "Tom").findViewById(R.id.btn_confirm).getVisibility());

		family = myFamily("13900000001", "secret1");
		assertEquals("Father", ((TextView) row(family, "Ann").findViewById(R.id.label_name)).getText().toString());
		menu(family, "Ann", 0);
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.edit)).setText("Dad");
		edit.findViewById(R.id.confirm).performClick();
		host.follow(1500);
		assertEquals(Arrays.asList(tom + ">" + ann + ":2:Dad:"), host.cloud.relations());
		assertEquals("Dad", ((TextView) row(family, "Ann").findViewById(R.id.label_name)).getText().toString());

		row(family, "Ann").performClick();
		host.follow(1500);
		Activity detail = host.current;
		assertEquals(0, ((ListView) detail.findViewById(R.id.device_list)).getCount());
		detail.findViewById(R.id.btn_share).performClick();
		host.follow(1500);
		ListView devices = host.current.findViewById(R.id.device_list);
		devices.performItemClick(devices.getChildAt(0), 0, 0);
		host.current.findViewById(R.id.btn_finish).performClick();
		host.follow(1500);
		assertEquals("Shared", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(tom, ann), host.cloud.deviceUsers(HEATER));
		detail = user.open("com.garrevan.garrevan.view.FamilyDetailActivity", "fuid", ann, "nickName", "Ann");
		assertTrue(AppHost.texts(detail).containsAll(Arrays.asList("Ann", "Heater")));

		menu(family, "Ann", 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		host.follow(1500);
		assertEquals(Collections.emptyList(), host.cloud.relations());
		assertEquals(null, row(family, "Ann"));
	}

	/** Logs in and opens Me, My family. */
	private Activity myFamily(String phone, String password) throws Exception {
		user.login(phone, password).findViewById(R.id.my_family).performClick();
		host.follow(2000);
		return host.current;
	}

	/** The shown row of the family member with this nickname, or null. */
	private View row(Activity family, String nick) {
		RecyclerView list = family.findViewById(R.id.family_container);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = list.getChildAt(i).findViewById(R.id.nick_name);
			if (t.getVisibility() == View.VISIBLE && nick.equals(t.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** Long-presses the member and picks a row of its menu (0 relation, 1 remove). */
	private void menu(Activity family, String nick, int item) {
		row(family, nick).performLongClick();
		ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_listview);
		menu.performItemClick(null, item, item);
	}
}
