package com.ixsara.zhihuiyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.garrevan.garrevan.adapter.Actions;
import com.garrevan.garrevan.view.MainActivity;
import com.ixsara.host.AppHost;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** The start from the launcher for a new user, and the screens the app opens by name. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class StartTest {
	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void aNewUserReachesTheMainScreenWithTheLoginTip() throws Exception {
		Activity reached = host.launch(new Intent().setClassName(AppHost.PACKAGE, "com.ixsara.zhihuiyun.SplashActivity"));
		assertEquals(MainActivity.class, reached.getClass());
		assertEquals(View.VISIBLE, reached.findViewById(com.garrevan.baseapp.R.id.nologin_tip_layout).getVisibility());
	}

	@Test
	public void everyNameActionsKnowsOpensAnActivityOfTheManifest() throws Exception {
		Field f = Actions.class.getDeclaredField("SCREENS");
		f.setAccessible(true);
		for (Object name : ((Map<?, ?>) f.get(null)).keySet()) {
			assertNotNull((String) name, host.app.getPackageManager().resolveActivity(Actions.getIntent((String) name), 0));
		}
	}
}
