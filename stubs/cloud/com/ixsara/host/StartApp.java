package com.ixsara.host;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The start command (README): Robolectric as the host starts the app from its launcher, or the
 * activity named by -Dscreen=CLASS with -Dextras=key=value,... (string extras; an integer value is
 * passed as an int), and prints the activity reached with its visible texts and a PNG of it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppHost host = new AppHost().start();
		String screen = System.getProperty("screen", "com.ixsara.zhihuiyun.SplashActivity");
		Intent intent = new Intent().setClassName(AppHost.PACKAGE, screen);
		String extras = System.getProperty("extras", "");
		for (String pair : extras.split(",")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				String key = pair.substring(0, eq), value = pair.substring(eq + 1);
				if (value.matches("-?\\d{1,9}")) {
					intent.putExtra(key, Integer.parseInt(value));
				} else {
					intent.putExtra(key, value);
				}
			}
		}
		// Frames come as the clock advances, as on a device, so that an endless animation (the guide) rests.
		ShadowChoreographer.setPaused(true);
		Activity reached = host.launch(intent);
		File png = AppHost.screenshot(reached);
		System.out.println("[app] screen reached: " + reached.getClass().getName());
		System.out.println("[app] visible texts: " + AppHost.texts(reached));
		System.out.println("[app] picture: " + png.getAbsolutePath());
		host.stop();
	}
}
