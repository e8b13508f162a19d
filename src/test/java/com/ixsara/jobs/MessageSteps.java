package com.ixsara.jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.garrevan.base.domain.Msg;
import com.garrevan.base.util.DataUtil;
import com.garrevan.baseapp.R;
import com.garrevan.garrevan.service.DeviceManager;
import com.ixsara.host.AppHost;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

/** Steps the message job tests share: log in, push, and what the user has as messages, notifications, dialogs. */
final class MessageSteps {
	static final String HEATER = "IXSHTR000000000001", PURIFIER = "IXSAPF000000000001";

	/** Makes the account in the stand-in (host of dids), logs it in on LoginActivity and returns its uid. */
	static String logIn(AppHost host, String phone, String... dids) throws Exception {
		String uid = host.cloud.account(phone, "secret1", "Tom", dids);
		signIn(host, phone, dids.length);
		return uid;
	}

	/** Logs an account of the stand-in in on LoginActivity and waits for its devices. */
	static void signIn(AppHost host, String phone, int devices) throws Exception {
		Activity login = host.login(phone, "secret1");
		assertTrue(host.await(() -> login.isFinishing() && DeviceManager.instance().getDeviceList().size() == devices, 8000));
		host.idle(1000);
	}

	/** Opens Me on the main screen and taps the item with that id, then follows the screen it opens. */
	static Activity fromMe(AppHost host, int item) throws Exception {
		Activity main = open(host, "com.garrevan.garrevan.view.MainActivity");
		main.findViewById(R.id.indicator_me).performClick();
		host.idle(500);
		main.findViewById(item).performClick();
		host.follow(2000);
		return host.current;
	}

	/** Opens an activity the way Actions names it, with string extras k, v, ... */
	static Activity open(AppHost host, String cls, String... extras) throws Exception {
		Intent i = new Intent().setClassName(AppHost.PACKAGE, cls);
		for (int k = 0; k < extras.length; k += 2) {
			i.putExtra(extras[k], extras[k + 1]);
		}
		return host.launch(i);
	}

	static void push(AppHost host, String uid, String json) throws Exception {
		host.cloud.push(uid, json.replace('\'', '"'));
		host.idle(300);
	}

	/** The stored messages of the user, newest first, as "type level device title: [description / ]content read=r". */
	static List<String> messages() {
		List<String> out = new ArrayList<>();
		for (Msg m : DataUtil.getMsgList("typeOfficial,typeDevice", 0, 50, null)) {
			out.add(m.getType() + " " + m.getLevel() + " " + m.getDeviceId() + " " + m.getTitle() + ": "
					+ (m.getDescription() != null ? m.getDescription() + " / " : "") + m.getContent() + " read=" + m.getIsRead());
		}
		return out;
	}

	/** The posted notifications with a title, as "title: text defaults=d". */
	static List<String> notifications(AppHost host) {
		List<String> out = new ArrayList<>();
		for (Notification n : shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			if (n.extras.getCharSequence(Notification.EXTRA_TITLE) != null) {
				out.add(n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT)
						+ " defaults=" + n.defaults);
			}
		}
		return out;
	}

	/** The texts of each dialog shown, joined by " | ". */
	static List<String> dialogs() {
		List<String> out = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			out.add(String.join(" | ", AppHost.texts(d.getWindow().getDecorView())));
		}
		return out;
	}

}
