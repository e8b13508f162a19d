package com.ixsara.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garrevan.base.R;
import com.garrevan.base.define.Constant;
import com.garrevan.garrevan.view.IRSendMatchCodeActivity;
import com.garrevan.garrevan.view.YaoKanDeviceTypeListActivity;
import com.garrevan.garrevan.view.adapter.SortListViewAdapter;
import com.ixsara.host.AppHost;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/**
 * A key the own library does not know: the brands of the other library, test codes sent until the
 * appliance answers, its library set on the device; then the page's IR keys send that library's codes.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class IRBrandMatchJobsTest {
	static final String IR = IRSmartMatchJobsTest.IR;
	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void aBrandCodeThatWorksBecomesTheLibraryTheKeysSend() throws Exception {
		IRSmartMatchJobsTest.openDevice(host, "13900000021", IR);
		host.cloud.report(IR, "25", "C3D4"); // the remote pointed at the device is one the own library lacks
		IRSmartMatchJobsTest.press(host, IR, "match");
		host.current.findViewById(R.id.btn_smart_match).performClick();
		host.follow(4000);
		Activity brands = host.current;
		assertEquals(YaoKanDeviceTypeListActivity.class, brands.getClass());
		ListView list = brands.findViewById(R.id.list_view);
		SortListViewAdapter adapter = (SortListViewAdapter) list.getAdapter();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(adapter.getItem(i).getName());
		}
		assertEquals(Arrays.asList("Gree", "美的", "Aux", "Chigo", "Gree", "海尔", "美的"), names);
		assertEquals(5, adapter.getPositionForSection('H'));

		list.performItemClick(null, 4, 4);
		host.follow(3000);
		Activity codes = host.current;
		assertEquals(IRSendMatchCodeActivity.class, codes.getClass());
		TextView tip = codes.findViewById(R.id.tv_tip);
		ViewGroup answer = codes.findViewById(R.id.bt_layout);
		codes.findViewById(R.id.img_bt_send_match_code).performClick();
		host.follow(1500);
		assertEquals(codes.getString(R.string.ir_query_open), tip.getText().toString());
		answer.getChildAt(0).performClick();
		assertEquals(codes.getString(R.string.ir_try_next, "2"), tip.getText().toString());
		codes.findViewById(R.id.img_bt_send_match_code).performClick();
		host.follow(1500);
		answer.getChildAt(1).performClick();
		host.follow(3000);
		assertTrue(codes.isFinishing());
		assertEquals("7102", host.cloud.status(IR, "18"));
		assertTrue(new File(Constant.SOFT_PATH + "/IRLibrary/7102.json").exists());

		IRSmartMatchJobsTest.press(host, IR, "on");
		assertEquals("{'zip':1,'version':1,'rc_command':{'ar26':{'src':'01f2b226'}}}", host.cloud.status(IR, "20"));
		IRSmartMatchJobsTest.press(host, IR, "warmer");
		assertTrue(host.cloud.status(IR, "20").contains("{'ar27':{'src':'01f2b227'}}"));
	}
}
