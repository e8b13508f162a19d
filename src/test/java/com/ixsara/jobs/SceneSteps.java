package com.ixsara.jobs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.garrevan.baseapp.R;
import com.ixsara.host.AppHost;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

/** Steps the scene job tests share: a logged-in user with a heater and a purifier, taps on screens and dialogs. */
final class SceneSteps {
	static final String HEATER = "IXSHTR000000000001", PURIFIER = "IXSAPF000000000001";
	final AppHost host;
	final String uid;

	/** Starts the app, logs the user in on the login screen and starts again on the main screen. */
	SceneSteps() throws Exception {
		host = new AppHost().start();
		uid = host.cloud.account("13900000001", "secret1", "Tom", HEATER, PURIFIER);
		Activity login = host.launch(new Intent().setClassName(AppHost.PACKAGE, "com.garrevan.garrevan.view.LoginActivity"));
		((EditText) login.findViewById(R.id.login_name_edit)).setText("13900000001");
		((EditText) login.findViewById(R.id.login_pwd_edit)).setText("secret1");
		login.findViewById(R.id.login_btn).performClick();
		host.follow(3000);
		host.launch(new Intent().setClassName(AppHost.PACKAGE, "com.ixsara.zhihuiyun.SplashActivity"));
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
		ListView lv = find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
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

	private static ListView find(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			ListView lv = find(((android.view.ViewGroup) v).getChildAt(i));
			if (lv != null) {
				return lv;
			}
		}
		return null;
	}
}
