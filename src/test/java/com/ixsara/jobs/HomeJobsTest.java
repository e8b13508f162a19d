package com.ixsara.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrevan.base.R;
import com.garrevan.garrevan.view.HomeFragment;
import com.garrevan.garrevan.view.MainActivity;
import com.garrevan.garrevan.service.DeviceManager;
import com.ixritec.machtalk.MachtalkSDK;
import com.ixritec.machtalk.bean.export.Custom;
import com.ixritec.machtalk.http.HttpCallback;
import com.ixsara.host.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** The home tab: the account's device cards, pull to refresh, the login tip. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class HomeJobsTest {
	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void homeListsTheDevicesAndReloadsThem() throws Exception {
		Activity main = HomeJobsTest.launch(host);
		assertTrue(AppHost.texts(main).contains(main.getString(R.string.me_login)));
		logIn(host, main, "13900000001", "IXSHTR000000000001");
		TextView heater = card(main, "Heater");
		assertNotNull(heater);
		assertEquals("19", text(main, "19").getText().toString());
		assertEquals(View.GONE, ((View) heater.getParent()).findViewById(R.id.device_status).getVisibility());
		assertTrue(!AppHost.texts(main).contains(main.getString(R.string.me_login)));
		// a device bound meanwhile shows after pull to refresh
		call(host, h -> MachtalkSDK.getRequestManager().bindDevice("IXSAPF000000000001", "", "", "", null, h));
		home(main).onRefresh();
		assertTrue(host.await(() -> card(main, "Air purifier") != null, 8000));
	}

	/** Starts the app from its launcher as the README's start does; returns MainActivity. */
	static Activity launch(AppHost host) throws Exception {
		host.launch(new Intent().setClassName(AppHost.PACKAGE, "com.ixsara.zhihuiyun.SplashActivity"));
		assertEquals(MainActivity.class, host.current.getClass());
		return host.current;
	}

	/** Logs the account (made in the stand-in, host of dids) in on LoginActivity and returns to main's home tab. */
	static void logIn(AppHost host, Activity main, String phone, String... dids) throws Exception {
		host.cloud.account(phone, "secret1", "Tom", dids);
		Activity login = host.login(phone, "secret1");
		host.await(login::isFinishing, 8000);
		host.current = main;
		host.await(() -> DeviceManager.instance().getDeviceList().size() == dids.length, 8000);
		host.idle(1500);
	}

	static HomeFragment home(Activity main) {
		return (HomeFragment) ((MainActivity) main).getHomeFg();
	}

	/** The title of the home card named name, scrolled into view, or null. */
	static TextView card(Activity main, String name) {
		RecyclerView list = main.findViewById(R.id.recycler_view);
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			list.scrollToPosition(i);
			list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			list.layout(0, 0, 480, 800);
			RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
			TextView t = h == null ? null : (TextView) h.itemView.findViewById(R.id.title_txt);
			if (t != null && name.equals(t.getText().toString())) {
				return t;
			}
		}
		return null;
	}

	/** The first visible TextView under root showing text, or null. */
	static TextView text(Activity a, String text) {
		return find(a.getWindow().getDecorView(), text);
	}

	private static TextView find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return (TextView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView t = find(((ViewGroup) v).getChildAt(i), text);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	interface Call {
		void run(HttpCallback<Custom> h);
	}

	/** Makes an SDK request and returns its reply, which must succeed. */
	static String call(AppHost host, Call c) throws Exception {
		String[] out = new String[1];
		c.run(new HttpCallback<Custom>() {
			public void onSuccess(Custom result) {
				out[0] = result.getContent();
			}

			public void onFailed(String error) {
				out[0] = "failed " + error;
			}
		});
		assertTrue(host.await(() -> out[0] != null, 10000));
		assertTrue(out[0], !out[0].startsWith("failed"));
		return out[0];
	}
}
