package com.ixsara.jobs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.garrevan.baseapp.R;
import com.ixsara.host.AppHost;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowDialog;

/**
 * Steps the scene job tests share: a logged-in user with a heater and a purifier, taps on screens and dialogs.
 * As a rule field ({@code @Rule public final SceneSteps s = new SceneSteps();}) it stops the app after each test.
 */
final class SceneSteps extends ExternalResource {
	static final String HEATER = "IXSHTR000000000001", PURIFIER = "IXSAPF000000000001";
	final AppHost host;
	final String uid;

	/** Starts the app, logs the user in on the login screen and starts again on the main screen. */
	SceneSteps() {
		try {
			host = new AppHost().start();
			uid = host.cloud.account("13900000001", "secret1", "Tom", HEATER, PURIFIER);
			host.login("13900000001", "secret1");
			host.launch(new Intent().setClassName(AppHost.PACKAGE, "com.ixsara.zhihuiyun.SplashActivity"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected void after() {
		host.stop();
	}

	Activity launch(String activity) throws Exception {
		return host.launch(new Intent().setClassName(AppHost.PACKAGE, activity));
	}

	/** Taps a view and returns the screen reached. */
	Activity click(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		host.follow(1500);
		return host.current;
	}

	/** Taps a list row and returns the screen reached. */
	Activity item(Activity a, int id, int pos) throws Exception {
		ListView lv = a.findViewById(id);
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
		host.follow(1500);
		return host.current;
	}

	static View row(Activity a, int list, int pos) {
		ListView lv = a.findViewById(list);
		return lv.getAdapter().getView(pos, null, lv);
	}

	/** Taps a row of the list in the dialog shown last. */
	void pick(int pos) throws Exception {
		ListView lv = AppHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
		host.idle(300);
	}

	/** Taps the confirm button of the dialog shown last. */
	void confirm() throws Exception {
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		host.idle(300);
	}

	/** What the stand-in keeps of the user's scenes, rules and records. */
	JSONObject cloud() throws Exception {
		return new JSONObject(host.cloud.scenes(uid));
	}
}
