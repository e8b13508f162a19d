package com.ixsara.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;

import com.garrevan.base.CloudWindowApp;
import com.garrevan.baseapp.R;
import com.garrevan.garrevan.view.GuideActivity;
import com.garrevan.garrevan.view.MainActivity;
import com.ixsara.host.AppHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The first run from com.garrevan.garrevan.view.SplashActivity shows the guide once; its pages lead to the main screen. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AccountGuideTest {
	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void theFirstRunShowsTheGuideOnce() throws Exception {
		// The guide's pages animate without end: frames come with the clock, as a device's vsync does.
		ShadowChoreographer.setPaused(true);
		List<MediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		Intent splash = new Intent().setClassName(AppHost.PACKAGE, "com.garrevan.garrevan.view.SplashActivity");
		Activity guide = host.launch(splash);
		assertEquals(GuideActivity.class, guide.getClass());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
		assertTrue(players.get(0).isLooping());
		// The first page's animation ends in the second page with its caption.
		assertTrue(host.await(() -> guide.findViewById(R.id.txt_guide2).getVisibility() == View.VISIBLE, 20000));
		assertEquals(View.GONE, guide.findViewById(R.id.txt_guide1).getVisibility());

		guide.findViewById(R.id.btn_enter).performClick();
		host.follow(1000);
		assertEquals(MainActivity.class, host.current.getClass());
		assertTrue(guide.isFinishing());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());

		// The next start (a new process) goes straight to the main screen.
		CloudWindowApp.isProcessRecord = false;
		assertEquals(MainActivity.class, host.launch(splash).getClass());
	}
}
